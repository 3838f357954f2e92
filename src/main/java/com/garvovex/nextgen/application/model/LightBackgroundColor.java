/*
 * Describes a fill as parallel arrays of colors and positions, plus a border color, border width
 * and text color. Those three have defaults that callers can override through the setters.
 */
package com.garvovex.nextgen.application.model;

import android.graphics.Color;

public class LightBackgroundColor {

    private int[] colors;
    private float[] positions;
    private int borderColor;
    private int texColor;
    private int borderWidth;

    /**
     * The arrays are stored as given rather than copied, so later changes made by the caller or
     * through the getters show up here.
     */
    public LightBackgroundColor(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;

        // Color i pairs with position i, so arrays of unequal length are rejected with
        // IllegalStateException.
        if (colors.length != positions.length) {
            throw new IllegalStateException("Colors an position arrays must be equal lengths");
        }

        //sensible defaults for colors and border width
        borderColor = Color.TRANSPARENT;
        texColor = Color.WHITE;
        borderWidth = 0;
    }

    public int[] getColors() {
        return colors;
    }

    public float[] getColorPositions() {
        return positions;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setTexColor(int texColor) {
        this.texColor = texColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getTexColor() {
        return texColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }
}
