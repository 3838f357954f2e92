/*
 * A row of seven day toggles, indexed Sunday 0 through Saturday 6. It converts between the
 * on-screen selection and a letter string: U, M, T, W, R, F, A. Each day view's tag holds its
 * selection as a Boolean, and its blue background mirrors that tag. `init` sets every tag to
 * false, and the casts in the other methods rely on that. In single mode, `setSelected` clears all
 * other days first, so at most one day stays selected and it cannot be turned off by a tap.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garvovex.nextgen.R;

public class DaysPickerView extends LinearLayout {
    /**
     * Filled by `init` from day1..day7. Index 0 is Sunday ('U') and index 6 is Saturday ('A').
     */
    private View[] dayViews = new View[7];
    private boolean singleMode;

    public DaysPickerView(Context context) {
        super(context);
        init();
    }

    public DaysPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DaysPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DaysPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Turning single mode off leaves the current selection as it is. Turning it on goes through
     * `setSelected`, which clears every other day.
     */
    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
        if (singleMode) {
            // set Friday as default
            setSelected(dayViews[5], true);
        }
    }

    /**
     * Only adds selections and never clears, so call `unSelectedAll` first to replace a previous
     * value. Letters not listed are ignored. For example, "MWF" selects indices 1, 3 and 5. In
     * single mode each letter replaces the last, so "MWF" leaves only Friday.
     */
    public void setFromParam(String days){
        char[] chars = days.toCharArray();
        for(char c : chars){
            switch (c){
                case 'U':
                    setSelected(dayViews[0], true);
                    break;
                case 'M':
                    setSelected(dayViews[1], true);
                    break;
                case 'T':
                    setSelected(dayViews[2], true);
                    break;
                case 'W':
                    setSelected(dayViews[3], true);
                    break;
                case 'R':
                    setSelected(dayViews[4], true);
                    break;
                case 'F':
                    setSelected(dayViews[5], true);
                    break;
                case 'A':
                    setSelected(dayViews[6], true);
                    break;
            }
        }
    }

    /**
     * This also goes through `setSelected`. In single mode the currently selected day therefore
     * survives, because deselecting a selected day returns early.
     */
    public void unSelectedAll() {
        for (int i = 0; i < 7; i++) {
            setSelected(dayViews[i], false);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.view_days_picker, this);

        dayViews[0] = findViewById(R.id.day1);
        dayViews[1] = findViewById(R.id.day2);
        dayViews[2] = findViewById(R.id.day3);
        dayViews[3] = findViewById(R.id.day4);
        dayViews[4] = findViewById(R.id.day5);
        dayViews[5] = findViewById(R.id.day6);
        dayViews[6] = findViewById(R.id.day7);

        for (View dayView : dayViews) {
            // The tag must be set before any click or cast reads it, because the casts to boolean
            // need a non-null Boolean.
            dayView.setTag(false);
            dayView.setOnClickListener(view -> onDaySelected(view));
        }
    }

    /**
     * Toggles the day from its tag. The single-mode rules in `setSelected` decide whether the
     * toggle takes effect.
     */
    private void onDaySelected(View view) {
        if ((boolean) view.getTag()) {
            setSelected(view, false);
        } else {
            setSelected(view, true);
        }
    }


    /**
     * In single mode, this first saves the target's tag, clears every day, then restores only the
     * target. For example, with Friday selected, tapping Monday clears Friday, and Monday then
     * becomes blue and true.
     */
    private void setSelected(View view, boolean selected) {
        if (singleMode) {
            boolean selectedAny = (boolean) view.getTag();
            for (View dayView : dayViews) {
                dayView.setBackground(null);
                dayView.setTag(false);
            }

            view.setTag(selectedAny);
            if (selectedAny) {
                view.setBackgroundResource(R.drawable.round_button_blue);
                view.setTag(true);
            }
        }

        // Single mode refuses to deselect the one selected day. Tapping selected Monday restores
        // it above and then returns here, so it stays selected.
        if (singleMode && !selected && (boolean) view.getTag()) {
            return;
        }

        if (selected) {
            view.setBackgroundResource(R.drawable.round_button_blue);
            view.setTag(true);
            return;
        }

        view.setBackground(null);
        view.setTag(false);

    }

    /**
     * Builds letters in Monday-to-Saturday order, then adds Sunday. For example, Sunday plus
     * Monday gives "MU", even if `setFromParam` received "UM".
     */
    public String toStringParam() {

        StringBuilder sb = new StringBuilder();
        // Sunday (index 0) is appended last
        for(int i=1; i<dayViews.length; i++){
            switch (i){
                case 1:
                    if((boolean) dayViews[i].getTag()){
                        sb.append('M');
                    }
                    break;
                case 2:
                    if((boolean) dayViews[i].getTag()){
                        sb.append('T');
                    }
                    break;
                case 3:
                    if((boolean) dayViews[i].getTag()){
                        sb.append('W');
                    }
                    break;
                case 4:
                    if((boolean) dayViews[i].getTag()){
                        sb.append('R');
                    }
                    break;
                case 5:
                    if((boolean) dayViews[i].getTag()){
                        sb.append('F');
                    }
                    break;
                case 6:
                    if((boolean) dayViews[i].getTag()){
                        sb.append('A');
                    }
                    break;
            }
        }

        if((boolean) dayViews[0].getTag()){
            sb.append('U');
        }

        return sb.toString();

    }

}
