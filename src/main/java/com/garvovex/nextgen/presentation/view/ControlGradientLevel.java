/*
 * Shows a numeric chemistry reading as text above a colour bar, with an arrow placed along the bar
 * in proportion to where the reading falls between min and max. The constructor stores the
 * parameter key and range, then inflates one of two layouts chosen by whether the title contains
 * "pH". updateView reads the parameter from the entity held by the TabView base, writes the text,
 * and sets left margins on the arrow and the text. A layout listener on the bar reruns updateView
 * whenever the bar's horizontal extent changes, because the arrow position depends on the bar's
 * width.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;

import timber.log.Timber;

public class ControlGradientLevel extends TabView {

    private TextView value;
    private ImageView arrow;
    private LinearLayout colorBar;
    private String param;
    private boolean processingUpdates;
    private String title;
    private Double min;
    private Double max;

    public ControlGradientLevel(String title, Context context, String param, Double min, Double max) {
        super(context);
        this.param = param;
        this.title = title;
        this.min = min;
        this.max = max;
        processingUpdates = true;
        initLayout();
    }

    public void initLayout() {

        View rootView;

        // This is not the best way of doing things, it should be more dynamic
        if (title.contains("pH")) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_gradient_chem_level_ph, null);
        } else {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_gradient_chem_level_orp, null);
        }

        value = (TextView) rootView.findViewById(R.id.value);
        arrow = (ImageView) rootView.findViewById(R.id.arrow);
        colorBar = (LinearLayout) rootView.findViewById(R.id.color_bar);

        addView(rootView);

        // The bar has no width until it is first laid out, so the arrow can only be placed once
        // left or right change; changes that are only vertical are ignored.
        colorBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (left == oldLeft && right == oldRight)
                return;
            updateView();
        });
    }

    @Override
    public void updateView() {
        Double level;
        int width = colorBar.getWidth();

        // With no entity the level falls back to 0; a parameter that fails to parse, null
        // included, is logged and the method returns, leaving the previous text and margins in
        // place.
        if (getEntity() == null) {
            level = 0.0;
        } else {
            String valueString = getEntity().getParamString(param);
            try {
                level = Double.parseDouble(valueString);
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                return;
            }
        }

        // PHVAL keeps its decimals, so 7.4 shows "7.4"; any other parameter is truncated, so 650.9
        // shows "650".
        if (param.equals("PHVAL")) {
            value.setText(level.toString());
        } else {
            value.setText(String.valueOf(level.intValue()));
        }
        ViewGroup.MarginLayoutParams arrowMLP = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        ViewGroup.MarginLayoutParams textMLP = (ViewGroup.MarginLayoutParams) value.getLayoutParams();

        int arrowHeight = 18;
        int arrowWidth = 40;

        // Sizes are in pixels
        arrowMLP.height = arrowHeight;
        arrowMLP.width = arrowWidth;

        // Position of the level within the min..max range, capped at max
        Double unitPercent = ((level > max ? max : level) - min) / (max - min);
        // Example: min 6, max 9 and level 7.5 give (7.5 - 6) / 3 = 0.5; on a 300 px bar with a 40
        // px arrow the margin is 150 - 20 = 130. A level below min gives a negative fraction,
        // which the 5 px floor below catches. The half width uses integer division.
        Double marginLeft = unitPercent * width - (arrow.getWidth() / 2);

        if (marginLeft < 5) {
            marginLeft = 5.0;
        }
        arrowMLP.leftMargin = marginLeft.intValue();
        arrow.setLayoutParams(arrowMLP);

        // The text starts 0.625 of the arrow width left of the arrow, 25 px for the 40 px arrow,
        // with the same 5 px floor.
        int textMarginLeft = arrowMLP.leftMargin - (int) (arrowWidth * 0.625);

        if (textMarginLeft < 5) {
            textMarginLeft = 5;
        }

        textMLP.leftMargin = textMarginLeft;
        value.setLayoutParams(textMLP);
    }
}
