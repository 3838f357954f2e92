/*
 * A numeric stepper bound to one parameter of the entity held by the TabView base. Plus and minus
 * clicks, long presses, an inline editor and a value dialog each work out a new value and hand it
 * to sendNewValue, which clamps it to min..max and sends a SETPARAMLIST message holding a fresh
 * entity that carries only that parameter. updateView rereads the parameter and rewrites both the
 * label and the editor. For the TIMOUT parameter of an entity that Entity.isIChlor accepts, the
 * control works in hours but sends seconds; while the entity's SUPER parameter is ON it disables
 * itself and runs a per-second countdown in the label.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;

import java.util.List;

import timber.log.Timber;

public class ControlNumberStepper extends TabView implements View.OnClickListener, TextWatcher {

    /**
     * A string resource id used only as a tag; initLayout compares it to pick which layout to
     * inflate.
     */
    private static final int DEFAULT_PADDLE_STYLE = R.string.blue_paddle_style;
    private EditText numberEditor;
    private TextView numberLabel;
    private ImageButton plusButton, minusButton;
    private Double oldValue;
    /**
     * Last level shown by updateText or accepted by the dialog; the dialog pre-fills its field
     * from it.
     */
    private Double currentValue = 0.0;
    private CountDownTimer superChlorTimer;
    private String param;
    private Double incrementValue, min, max;
    /**
     * Set true by updateText once the TIMOUT and iChlor case is seen; nothing here sets it back to
     * false.
     */
    private Boolean isSuperChlor = false;
    /**
     * sendNewValue refuses to send while this is true. It starts true and is cleared only at the
     * end of updateView, so nothing can be sent before the first refresh completes.
     */
    private boolean processingUpdates = true;
    private int paddleStyle = DEFAULT_PADDLE_STYLE;

    public ControlNumberStepper(Context context, Double incrementValue, String param, Double min, Double max) {
        // With null attributes the blue layout is inflated and updateView runs inside initLayout
        // before setUp stores the increment, parameter and range, so that first refresh relies on
        // updateText returning early when there is no entity.
        this(context, null);
        setUp(incrementValue, param, min, max);
    }

    /**
     * Constructor used when view is instantiated in an XML
     */
    public ControlNumberStepper(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        if (attrs != null) {
            // Missing attributes default to the blue style, min 0, max 104 and increment 1, while
            // param stays null. Floats go through their string form, so 0.1f becomes exactly 0.1
            // rather than its wider binary value.
            TypedArray attrValues = context.obtainStyledAttributes(attrs, R.styleable.ControlNumberStepper);
            try {
                int resourceId = attrValues.getResourceId(R.styleable.ControlNumberStepper_paddleStyle,
                        R.string.blue_paddle_style);

                paddleStyle = resourceId;
                param = attrValues.getString(R.styleable.ControlNumberStepper_param);

                Float param1 = attrValues.getFloat(R.styleable.ControlNumberStepper_min, 0.0f);
                min = Double.parseDouble(param1.toString());

                Float param2 = attrValues.getFloat(R.styleable.ControlNumberStepper_max, 104.0f);
                max = Double.parseDouble(param2.toString());

                Float param3 = attrValues.getFloat(R.styleable.ControlNumberStepper_increment, 1.0f);
                incrementValue = Double.parseDouble(param3.toString());

            } finally {
                // In the finally block so the TypedArray is recycled even when reading an
                // attribute throws.
                attrValues.recycle();
            }
        }
        initLayout();
    }

    public void setUp(Double increment, String param, Double min, Double max) {
        this.incrementValue = increment;
        this.param = param;
        this.min = min;
        this.max = max;
        superChlorTimer = null;
    }

    public void initLayout() {

        View rootView;

        // Any other style id returns before anything is inflated, so no child views are created or
        // added.
        if (paddleStyle == R.string.blue_paddle_style) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_number_stepper, null);
        } else if (paddleStyle == R.string.white_paddle_style) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_number_stepper_white, null);
        } else {
            // invalid choice for the paddle style
            return;
        }

        minusButton = (ImageButton) rootView.findViewById(R.id.minus_button);
        plusButton = (ImageButton) rootView.findViewById(R.id.plus_button);
        numberEditor = (EditText) rootView.findViewById(R.id.number_editor);
        numberLabel = (TextView) rootView.findViewById(R.id.number_label);

        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        numberEditor.addTextChangedListener(this);

        // The label is the default display and the editor appears only for inline editing. The
        // editor still holds the current value because setText writes both views, and the button
        // handlers read the value from it.
        numberEditor.setVisibility(GONE);
        numberLabel.setVisibility(VISIBLE);
        numberLabel.setOnClickListener(v -> {

            // Taps are ignored while a super-chlorinate run is on; in that mode the value is
            // edited inline, otherwise through the dialog.
            if (isSuperChlor && isSuperChlorOn()) {
                return;
            }

            if (isSuperChlor) {
                numberEditor.setVisibility(VISIBLE);
                numberEditor.requestFocus();
                updateText();
            } else {
                showValueDialog();
            }
        });

        // Enter drops focus, which makes the focus listener below commit the typed value.
        numberEditor.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                numberEditor.clearFocus();
                return true;
            }
            return false;
        });

        // Losing focus commits: the text is snapped to the nearest multiple of incrementValue, so
        // 2.7 with increment 0.5 gives 0.5 * round(5.4) = 2.5. Text that fails to parse just
        // restores the shown value. Gaining focus selects all text and shows the keyboard.
        numberEditor.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                numberEditor.setVisibility(GONE);
                numberLabel.setVisibility(VISIBLE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(numberEditor.getWindowToken(), 0);
                Double value;
                try {
                    value = Double.parseDouble(numberEditor.getText().toString());
                } catch (NumberFormatException e) {
                    updateText();
                    return;
                }
                value = incrementValue * Math.round(value / incrementValue);
                // Checked after parsing, so a run that started during editing discards the typed
                // value.
                if ((isSuperChlor && isSuperChlorOn())) return;
                sendNewValue(value);
            } else {
                numberEditor.selectAll();
                numberLabel.setVisibility(GONE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(numberEditor, InputMethodManager.SHOW_IMPLICIT);
            }
            // Reached after either branch unless one of the early returns above was taken, and
            // redraws both views from the entity.
            updateText();
        });

        plusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press steps five increments from the editor's value, so 10 with increment
                // 1 becomes 15, capped at max with a toast and not snapped to the increment grid.
                // The entity's own parameter is also written so updateText shows the new value at
                // once. Any exception, such as unparsable text or no entity, returns false,
                // leaving the press unhandled.
                Double value = min;

                try {
                    value = Double.parseDouble(numberEditor.getText().toString());
                    value = value + (incrementValue * 5);
                    if(value>max){
                        Toast.makeText(getContext(),"Maximum allowed is : " + String.valueOf(max), Toast.LENGTH_LONG).show();
                        value = max;
                    }
                    sendNewValue(value);
                    getEntity().setParam(param, Double.toString(value));
                    updateText();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        minusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Mirror of the plus long press: five increments down, floored at min with a
                // toast.
                Double value = min;
                try {
                    value = Double.parseDouble(numberEditor.getText().toString());
                    value = value - (incrementValue * 5);
                    if(value<min){
                        Toast.makeText(getContext(),"Minimum allowed is : " + String.valueOf(min), Toast.LENGTH_LONG).show();
                        value = min;
                    }
                    sendNewValue(value);
                    getEntity().setParam(param, Double.toString(value));
                    updateText();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        addView(rootView);

        updateView();
    }

    private void showValueDialog() {
        // Pre-fills the field with currentValue. On OK, text that fails to parse becomes min, and
        // a value outside min..max is rejected with a toast and the previous value restored. The
        // label is then set from currentValue directly, without rereading the entity, and accepted
        // values are not snapped to the increment.
        View alertDailogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enter_value, null);
        final EditText editText = (EditText) alertDailogView.findViewById(R.id.edit_text);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(String.valueOf(currentValue));
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Enter value")
                .setPositiveButton("OK", (dialog, which) -> {
                    try {
                        Double lastValue = currentValue;
                        currentValue = min;
                        try {
                            currentValue = Double.parseDouble(editText.getText().toString());
                        } catch (Exception e) {
                        }
                        if (currentValue > max || currentValue < min) {
                            Toast.makeText(getContext(), "Incorrect value, range is : " + min + " - " + max, Toast.LENGTH_LONG).show();
                            currentValue = lastValue;
                        } else {
                            sendNewValue(currentValue);
                        }
                        setText(currentValue);
                    } catch (Exception e) {
                    }
                })
                .setCancelable(true)
                .setNegativeButton("Cancel", null).create();
        alertDialog.setView(alertDailogView);
        alertDialog.show();
    }

    @Override
    public void updateView() {
        // Raising the flag around updateText keeps sendNewValue from sending while the views are
        // being refreshed.
        processingUpdates = true;
        updateText();
        processingUpdates = false;
    }

    @Override
    public void onClick(View v) {

        // The editor text is parsed with a comma read as a decimal point, falling back to min if
        // it fails. Minus floors and plus ceils onto the increment grid after stepping, so 7.3
        // with increment 0.5 gives 8.0 for plus and 6.5 for minus. The display is not changed
        // here; it follows the entity on a later updateView.
        Double value = min;

        try {
            value = Double.parseDouble(numberEditor.getText().toString().replace(",", "."));
        } catch (Exception e) {
        }

        if (minusButton.equals(v)) {
            value = roundDownToIncrement(value - incrementValue);
        } else if (plusButton.equals(v)) {
            value = roundUpToIncrement(value + incrementValue);
        }
        sendNewValue(value);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the editor's previous value before each edit, reading a comma as a decimal
        // point.
        if (s.length() > 0) {
            oldValue = Double.parseDouble(s.toString().replace(",", "."));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void updateText() {

        // The level falls back to min when the parameter fails to parse, and the method returns
        // with nothing redrawn when there is no entity.
        Double level = min;

        if (getEntity() == null) {
            return;
        }

        Entity entity = getEntity();
        String valueString = entity.getParamString(param);

        try {
            level = Double.parseDouble(valueString);
        } catch (Exception ex) {
            Timber.e(ex.getMessage());
        }

        // The super chlor timer is needed to continually update the textviews and
        // check if the super chlor is running, if the super chlor is running while the
        // tab is not displayed then this will stop updating the view until the tab is again
        // displayed and updateView is called.
        if (param.equals("TIMOUT") && Entity.isIChlor(entity)) {
            isSuperChlor = true;
            // The control stays disabled for as long as the entity reports SUPER as ON.
            setEnabled(!isSuperChlorOn());
        }

        currentValue = level;
        setText(level);
    }

    private boolean isSuperChlorOn() {
        Entity entity = getEntity();
        if (entity == null) return false;
        String superOn = getEntity().getParamString("SUPER");
        // Only the exact string "ON" counts as running; null or any other value counts as off.
        return (superOn != null) ? superOn.equals("ON") : false;
    }

    /**
     * In super-chlorinate mode a running level is treated as remaining seconds for the countdown,
     * otherwise it is shown in whole hours, so 7200 gives "2 HOURS". PRIM and SEC show whole
     * percent, PHSET one decimal, and others a truncated integer. String.format uses the default
     * locale, so PHSET may put a comma in the editor, which onClick turns back into a point.
     */
    public void setText(Double level) {
        if (isSuperChlor) {
            if (isSuperChlorOn()) {
                setSuperChlorTimer(level.intValue());
            } else {
                Integer hours = (level.intValue() / 3600);
                numberLabel.setText(hours + " HOURS");
                numberEditor.setText(String.valueOf(hours));

                if (superChlorTimer != null) {
                    superChlorTimer.cancel();
                }
            }
        } else if (param.equals("PRIM") || param.equals("SEC")) {
            numberLabel.setText(String.valueOf(level.intValue()) + " %");
            numberEditor.setText(String.valueOf(level.intValue()));
        } else if (param.equals("PHSET")) {
            String finalText = "" + String.format("%.1f", level);
            numberLabel.setText(finalText);
            numberEditor.setText(finalText);
        } else {
            numberEditor.setText(String.valueOf(level.intValue()));
            numberLabel.setText(String.valueOf(level.intValue()));
        }
    }

    /**
     * Replaces any running countdown with one of the given seconds, ticking every second. time *
     * 1000 is int arithmetic, so it wraps for times above 2,147,483 seconds. Each tick rechecks
     * SUPER: while ON the label shows the time left and the control stays disabled; once off, the
     * timer cancels itself and re-enables the control.
     */
    private void setSuperChlorTimer(Integer time) {

        if (superChlorTimer != null) {
            superChlorTimer.cancel();
        }

        // CountDownTimer uses milliseconds as its time indicator
        int countDownInterval = 1000;
        int millisInSeconds = 1000;

        superChlorTimer = new CountDownTimer(time * millisInSeconds, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isSuperChlorOn()) {
                    numberLabel.setText(getCountDownString(millisUntilFinished));
                    setEnabled(false);
                } else {
                    superChlorTimer.cancel();
                    setEnabled(true);
                }
            }

            @Override
            public void onFinish() {
                if (isSuperChlorOn()) {
                    numberLabel.setText("Complete");
                    setEnabled(false);
                } else {
                    superChlorTimer.cancel();
                    setEnabled(true);
                }
            }
        }.start();
    }

    /**
     * Does not call the base implementation; only the four child views change, dimmed to half
     * alpha when disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        plusButton.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        numberEditor.setEnabled(enabled);
        numberLabel.setEnabled(enabled);
        if (enabled) {
            plusButton.setAlpha(1.0f);
            minusButton.setAlpha(1.0f);
            numberEditor.setAlpha(1.0f);
            numberLabel.setAlpha(1.0f);
        } else {
            plusButton.setAlpha(0.5f);
            minusButton.setAlpha(0.5f);
            numberEditor.setAlpha(0.5f);
            numberLabel.setAlpha(0.5f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown so it does not keep writing to the label once the view is off
        // screen.
        if (superChlorTimer != null) {
            superChlorTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that has run a countdown refreshes here, which restarts the countdown from
        // the entity's current value.
        if (superChlorTimer != null) {
            updateView();
        }
    }

    public boolean isProcessingUpdates() {
        return processingUpdates;
    }

    private void sendNewValue(Double level) {

        // Nothing is sent with no entity or while updates are being processed.
        if (getEntity() == null || isProcessingUpdates()) {
            return;
        }

        String valueString = level.toString();
        String currentLevelString = getEntity().getParamString(param);

        // The comparison is on exact strings, so 8.0 against a stored "8" does not match and is
        // still sent.
        if (valueString.equals(currentLevelString)) {
            return;
        }

        if (level < min) {
            Toast.makeText(getContext(), "Minimum allowed is : " + min, Toast.LENGTH_LONG).show();
            level = min;
        }
        if (level > max) {
            Toast.makeText(getContext(), "Maximum allowed is : " + max, Toast.LENGTH_LONG).show();
            level = max;
        }

        // A fresh entity with only the object name, so the message carries just this one
        // parameter.
        Entity entity = new Entity(getEntity().getObjectName());

        ObjectListMessage objectListMessage = new ObjectListMessage();

        if (isSuperChlor) {
            // Hours become whole seconds, so 2.0 is sent as "7200".
            Double hoursInSeconds = level * 3600;
            entity.setParam(param, String.valueOf(hoursInSeconds.intValue()));
        } else {
            // A whole-number level is sent as an Integer, so 8.0 goes out as 8, while a fractional
            // one such as 7.5 goes out as its Double string "7.5".
            Double maxDouble = Double.valueOf(String.valueOf(level.intValue())); //this cuts high numbers into int notation
            entity.setParam(param, level > maxDouble ? String.valueOf(level) : Integer.valueOf(level.intValue()));
        }
        objectListMessage.setCommand("SETPARAMLIST");

        List<Entity> entityList = objectListMessage.getObjectList();
        entityList.add(entity);

        // Hands the message to sendUpdate in the TabView base.
        sendUpdate(objectListMessage);
    }

    /**
     * This method takes in a timer value and converts it into the readable timer string
     *
     * @param time the value of the CountDownTimer
     * @return and formatted string containing the time value
     */
    private String getCountDownString(long time) {

        String timeInString;
        final int secondsInHour = 3600;
        final int secondsInMinute = 60;
        // Example: 3725000 ms gives 3725 s, which splits into 1 h, 2 min and 5 s and formats as
        // "01H 02M 05S".
        final long timeInSeconds = time / 1000;
        final String timerFormat = "%02d";

        long hours = timeInSeconds / secondsInHour;
        long minutes = (timeInSeconds % secondsInHour) / secondsInMinute;
        long seconds = timeInSeconds % secondsInMinute;

        timeInString = String.format(timerFormat + "H " + timerFormat + "M " + timerFormat + "S", hours, minutes, seconds);

        return timeInString;
    }

    private Double roundUpToIncrement(Double num) {
        return (Math.ceil(num / incrementValue) * incrementValue);
    }

    private Double roundDownToIncrement(Double num) {
        return (Math.floor(num / incrementValue) * incrementValue);
    }
}
