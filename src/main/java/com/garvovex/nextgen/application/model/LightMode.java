/*
 * Describes a light mode by a one-character flag, a code, a name and a color flag, and picks its
 * LightBackgroundColor from the flag during construction. Multi-color modes get roughly evenly
 * spaced stops from 0 to 1, single-color modes use one stop at 1, and unlisted flags fall back to
 * a gray fill. Equality and hashing use the flag only.
 */
package com.garvovex.nextgen.application.model;

import android.graphics.Color;

public class LightMode {

    private Character flag;
    private String name;
    private String code;
    private Boolean isColor;
    private LightBackgroundColor backgroundColor;

    /**
     * flag must be non-null, since setColor switches on it and getFlag calls toString on it.
     * setColor may replace the isColor passed in for some flags.
     */
    public LightMode(Character flag, String code, String name, Boolean isColor) {
        this.flag = flag;
        this.name = name;
        this.code = code;
        this.isColor = isColor;

        // This must run after the fields are set, because the switch reads flag and may overwrite
        // isColor.
        setColor();
    }

    public String getFlag() {
        return flag.toString();
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public Boolean isColor() {
        return isColor;
    }

    private void setColor() {

        switch (flag) {
            case 'M':
                // Five colors at quarter steps; the first and last entries are the same value, so
                // both ends of the fill match.
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xffe7322f,
                        0xffe08982,
                        0xff7d77b7,
                        0xff00afaf,
                        0xffe7322f},
                        new float[]{0f, .25f, .5f, .75f, 1f});
                break;
            case 'a':
                // Nine colors at eighth steps, each position pairing with the color at the same
                // index.
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xfffff0da,
                        0xff006399,
                        0xfffff0da,
                        0xff006399,
                        0xffd52e5f,
                        0xfffff0da,
                        0xff006399,
                        0xffd52e5f,
                        0xfffff0da},
                        new float[]{0f, .125f, .25f, .375f, .5f, .625f, .75f, .875f, 1f});
                break;
            case 'b':
                // Eight colors at steps of .144, with the last stop set to exactly 1f.
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xff9acc59,
                        0xffe08982,
                        0xffe7322f,
                        0xff9acc59,
                        0xffe8882c,
                        0xfff0c12f,
                        0xffe7322f,
                        0xff9acc59,
                },
                        new float[]{0f, .144f, .288f, .432f, .576f, .72f, .864f, 1f});
                break;
            case 'B':
            // Flags that share a case get the same fill; single-color fills pass one color with
            // one position so the lengths still match.
            case 'l':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xff0c3471},
                        new float[]{1f});
                break;
            case 'g':
            case 'n':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xff64a70b},
                        new float[]{1f});
                break;
            case 'G':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xff9fcc14},
                        new float[]{1f});
                break;
            // no background for this mode, and it is not a color
            case 'D':
                // Leaves backgroundColor null, so getBackgroundColor returns null for this flag,
                // and overrides any isColor passed in with false.
                isColor = false;
                break;
            case 'L':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xffff4930},
                        new float[]{1f});
                break;
            case 'R':
            case 'e':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xffff3519},
                        new float[]{1f});
                break;
            case 'i':
            case 'w':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xffffffff},
                        new float[]{1f});
                // The white fill gets a black border and black text, while the border width keeps
                // its default of 0; isColor is forced true whatever the constructor received.
                backgroundColor.setBorderColor(Color.BLACK);
                backgroundColor.setTexColor(Color.BLACK);
                isColor = true;
                break;
            case 'S':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xfffdba56,
                        0xffd3535c,
                        0xff683b93,
                        0xffea832a,
                        0xff7c73b4,
                        0xfff6644e,
                        0xfffdbf63,
                },
                        new float[]{0f, .166f, .332f, .498f, .664f, .83f, 1f});
                break;
            case 's':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xff7fc99b,
                        0xff938fc6,
                        0xff74d0ed,
                },
                        new float[]{0f, .5f, 1f});
                break;
            case 'A':
            case 'T':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xffec008b},
                        new float[]{1f});
                break;
            case 'q':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xff5979bb},
                        new float[]{1f});
                break;
            case 'y':
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xff5dbf8c,
                        0xffb8d979,
                        0xfff08f67,
                },
                        new float[]{0f, .5f, 1f});
                break;
            case 'o':
                backgroundColor = new LightBackgroundColor(new int[]{
                            0xfffff165,
                            0xff1da453,
                            0xff2e3192
                    },
                    new float[]{0f, .5f, 1f});
                break;
            default:
                // Any flag not listed above, e.g. 'x', gets this single gray fill.
                backgroundColor = new LightBackgroundColor(new int[]{
                        0xffbbbbbb},
                        new float[]{1f});
                break;

        }

    }

    public LightBackgroundColor getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LightMode lightMode = (LightMode) o;

        // Compares flag only, so two modes with the same flag but different names or codes are
        // equal; hashCode uses the same field.
        return !(flag != null ? !flag.equals(lightMode.flag) : lightMode.flag != null);

    }

    @Override
    public int hashCode() {
        return flag != null ? flag.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getName();
    }

}
