/*
 * Shows a tank level read from one entity parameter as a progress bar and a text such as "3 / 6",
 * "Empty" with an alert icon, or "N/A". The stored reading is shifted down by one before use, so a
 * raw value of 1 means empty and a raw 0 shows N/A. A layout listener on the progress bar reruns
 * updateView when its vertical extent changes.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;

import timber.log.Timber;

public class ControlTankLevel extends TabView {

    private String param;
    private TextView textView_tank_full;
    private ProgressBar tankLevel;
    private Integer min, max;

    public ControlTankLevel(Context context, String param, Entity entity) {
        super(context);
        this.param = param;
        this.min = 0;
        this.max = 100;

        initLayout();
        setEntity(entity);
    }

    public void initLayout() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.control_tank_level, null);

        textView_tank_full = (TextView) view.findViewById(R.id.textView_tank_full);
        tankLevel = (ProgressBar) view.findViewById(R.id.custom_progress_bar);

        addView(view);

         // Only top or bottom changes trigger a redraw; horizontal-only changes are ignored.
         tankLevel.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (top == oldTop && bottom == oldBottom)
                return;
            updateView();
        });
    }

    @Override
    public void updateView() {
        // With no entity the level stays 0 and shows as Empty; a parameter that fails to parse is
        // logged and the method returns without redrawing.
        Double level = 0.0;

        if (getEntity() != null) {
            String valueString = getEntity().getParamString(param);
            try {
                level = Double.parseDouble(valueString);
                // Example: a raw "4" becomes 3 and shows "3 / 6".
                level = level - 1;
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                return;
            }
        }

        // Resets the icon and colour on every pass so an earlier Empty icon or colour does not
        // carry over.
        textView_tank_full.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView_tank_full.setTextColor(getResources().getColor(R.color.default_text));
        // Rounding to zero covers levels from -0.5 up to just under 0.5 and is checked before the
        // negative case, so raw 0.6 (level -0.4) shows Empty while raw 0 (level -1) shows N/A.
        if (Math.round(level) == 0) {
            textView_tank_full.setText("Empty");
            textView_tank_full.setTextColor(Color.parseColor("#ff3519"));
            textView_tank_full.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_mobile_alert, 0, 0);

        } else if (level < 0) {
            textView_tank_full.setText("N/A");
        } else {
            textView_tank_full.setText(String.valueOf(Math.round(level)) + " / 6");
        }
        // A rounded level under 2 turns red and one over 5 turns green. In between, the text has
        // the default colour.
        if (Math.round(level) < 2) {
            textView_tank_full.setTextColor(Color.parseColor("#ff3519"));
        }
        if (Math.round(level) > 5) {
            textView_tank_full.setTextColor(Color.parseColor("#64a70a"));
        }

        // intValue truncates, so a level of 2.7 sets progress 2 while the text shows 3.
        tankLevel.setProgress(level.intValue());
    }
}
