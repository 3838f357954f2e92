/*
 * A static card showing a title and a value with its unit, on a white or green rounded background
 * chosen by a string. All content is set once in initView(), and there are no setters or
 * listeners.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.nextgen.R;

public class PumpsPrimingView extends FrameLayout {
    private TextView textView_pumps_priming_title, textView_pumps_priming_value;
    private LinearLayout linLayout_pumps_priming;
    private String title, unit;
    private int current_value;
    /**
     * The XML constructors keep this default, so those views get the white background.
     */
    private String bg_color = "white";

    public PumpsPrimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PumpsPrimingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PumpsPrimingView(String bg_color, Context context, String title, int value, String unit) {
        super(context);
        this.title = title;
        current_value = value;
        this.unit = unit;
        this.bg_color = bg_color;
        initView();
    }

    private void initView() {
        View rootNode = null;
        rootNode = View.inflate(getContext(), R.layout.pumps_priming, null);
        textView_pumps_priming_title = (TextView) rootNode.findViewById(R.id.textView_pumps_priming_title);
        textView_pumps_priming_value = (TextView) rootNode.findViewById(R.id.textView_pumps_priming_value);
        linLayout_pumps_priming = (LinearLayout) rootNode.findViewById(R.id.linLayout_pumps_priming);

        // Only "white" and "green" change the background. Any other string keeps whatever the
        // layout defines.
        if(bg_color.equals("white")) {
            linLayout_pumps_priming.setBackground(getResources().getDrawable(R.drawable.shape_rounded_corners_white));
        }

        if(bg_color.equals("green")) {
            linLayout_pumps_priming.setBackground(getResources().getDrawable(R.drawable.shape_rounded_corners_green_stroke));
        }

        textView_pumps_priming_title.setText(title);
        // Value and unit are joined with a space, so 30 and "RPM" show "30 RPM".
        textView_pumps_priming_value.setText(String.valueOf(current_value)+" "+unit);

        addView(rootNode); // important line, otherwise view will not be rendererd
    }
}
