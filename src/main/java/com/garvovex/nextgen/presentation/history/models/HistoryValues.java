package com.garvovex.nextgen.presentation.history.models;

/**
 * Parses the text of a history sample: times are epoch seconds, values numbers or ON/OFF.
 */
final class HistoryValues {

    private HistoryValues() {
    }

    static Long parseTime(String time) {
        try {
            return Long.parseLong(time.trim());
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(time.trim());
            } catch (Exception e2) {
                return 0L;
            }
        }
    }

    static Float parseValue(String value) {
        if (value == null) {
            return 0f;
        }
        String text = value.trim();
        if (text.equalsIgnoreCase("ON")) {
            return 1f;
        }
        if (text.equalsIgnoreCase("OFF")) {
            return 0f;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
