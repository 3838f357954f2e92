/*
 * A numeric stepper with minus and plus buttons around a value label, bounded by a minimum and
 * maximum and adjusted in steps of changeValue. Bounds and suffix come from XML attributes or
 * setters, and the label is redrawn by update() whenever the value or suffix changes. Button
 * presses go through TouchRepeatListener handlers, and tapping the label opens a typed-entry
 * dialog. Both paths check the bounds before changing currentValue and then report the old and new
 * value to the registered listener. disableInput blocks all three inputs, while
 * allowManualTextEntry blocks only the dialog.
 */
package com.garvovex.nextgen.presentation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.util.TouchRepeatListener;

public class ParamControllerView extends LinearLayout {
    public interface OnValueChangedListener {
        void onValueChanged(long oldValue, long newValue);
    }

    private ImageButton decrease, increase;
    private TextView valueTextView;
    private OnValueChangedListener onValueChangedListener;

    private int changeValue = 1;
    private String suffix = "";
    private boolean disableInput = false;

    /**
     * These defaults match the fallbacks read from XML attributes in init(), so a view built in
     * code and one inflated without attributes start with the same 0 to 999 range.
     */
    private long minValue = 0, maxValue = 999, currentValue = 0;

    private boolean allowManualTextEntry = true;

    /**
     * Only the bound is stored here; currentValue is not clamped or redrawn, unlike setValues().
     */
    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setAllowManualTextEntry(boolean allowManualTextEntry) {
        this.allowManualTextEntry = allowManualTextEntry;
    }

    public void setDisabledInput(boolean disableInput) {
        this.disableInput = disableInput;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    /**
     * The step is applied as-is by both buttons, and the bounds checks use currentValue plus or
     * minus this step.
     */
    public void setChangeValue(int changeValue) {
        this.changeValue = changeValue;
    }

    public long getCurrentValue() {
        return this.currentValue;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        update();
    }

    public ParamControllerView(Context context) {
        super(context);
        init(context, null);
    }

    public ParamControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParamControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParamControllerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads the styled attributes before inflating, so the bounds and suffix are set before any
     * handler can run. The label is not written here, so it keeps the layout's own text until
     * setCurrentValue() or setSuffix() calls update().
     */
    private void init(Context context, AttributeSet attrs) {

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParamControllerView);
            try {
                minValue = a.getInt(R.styleable.ParamControllerView_minValue, 0);
                maxValue = a.getInt(R.styleable.ParamControllerView_maxValue, 999);
                // getString returns null when the attribute is absent, hence the fallback to an
                // empty suffix so update() never appends the text "null".
                suffix = a.getString(R.styleable.ParamControllerView_suffix);
                if (suffix == null)
                    suffix = "";

            } finally {
                // Recycling in finally returns the TypedArray to the framework even if an
                // attribute read throws.
                a.recycle();
            }
        }

        // The third argument attaches the inflated children to this LinearLayout, which is why the
        // findViewById calls below search this view directly.
        inflate(context, R.layout.view_param_controller_view, this);

        setOrientation(LinearLayout.HORIZONTAL);

        decrease = (ImageButton)findViewById(R.id.minus_button);
        increase = (ImageButton)findViewById(R.id.plus_button);
        valueTextView = (TextView)findViewById(R.id.text_view);

        // The dialog is gated twice: here by disableInput, and inside showValueDialog() by
        // allowManualTextEntry.
        valueTextView.setOnClickListener(view -> {
            if(!disableInput)
                showValueDialog();
        });

        decrease.setOnTouchListener(new TouchRepeatListener(500, 50, view -> {
            // The step is taken only if the result stays within bounds, so it never clamps. With
            // min 0, current 3 and step 5, 3 - 5 = -2 is below 0 and nothing happens, leaving 3.
            if(!disableInput && currentValue-changeValue >= minValue) {
                currentValue -= changeValue;
                update();
                if (onValueChangedListener != null)
                    onValueChangedListener.onValueChanged(currentValue + changeValue, currentValue);
            }
        }));
        increase.setOnTouchListener(new TouchRepeatListener(500, 50, view -> {
            // The same no-clamp rule applies going up. With max 999, current 997 and step 5, 1002
            // exceeds 999, so the value stays at 997.
            if(!disableInput && currentValue+changeValue <= maxValue) {
                currentValue += changeValue;
                update();
                if (onValueChangedListener != null)
                    onValueChangedListener.onValueChanged(currentValue - changeValue, currentValue);
            }
        }));
    }

    /**
     * Sets both bounds, then pulls currentValue inside them. The label is redrawn only if clamping
     * changed the value, and the listener is not called.
     */
    public void setValues(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        if(currentValue < minValue) {
            currentValue = minValue;
            update();
        }
        if(currentValue > maxValue) {
            currentValue = maxValue;
            update();
        }
    }

    /**
     * Clamps the requested value into [minValue, maxValue] and always redraws, without notifying
     * the listener. For example, 1500 with max 999 shows 999.
     */
    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
        if(this.currentValue < minValue)
            this.currentValue = minValue;
        if(this.currentValue > maxValue)
            this.currentValue = maxValue;
        update();
    }

    /**
     * Shows a dialog prefilled with the current value. OK validates the typed number and either
     * applies it and notifies, or restores the old value and shows a toast with the valid range.
     */
    private void showValueDialog() {

        if(!allowManualTextEntry)
            return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_enter_value, null);
        EditText editText = (EditText)view.findViewById(R.id.edit_text);
        editText.setText(String.valueOf(currentValue));
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Enter value")
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    try {
                        long oldValue = currentValue;
                        // Parsing as int means any text that is not a whole number within int
                        // range throws. The catch below swallows that, leaving currentValue
                        // unchanged with no message.
                        currentValue = Integer.parseInt(editText.getText().toString());
                        if(currentValue > maxValue || currentValue < minValue) {
                            Toast.makeText(getContext(), "Incorrect value, valid range is : " + minValue + " - " + maxValue, Toast.LENGTH_SHORT).show();
                            // The value was already overwritten before validation, so it is
                            // restored here. The label was never redrawn, so it still shows the
                            // old number.
                            currentValue = oldValue;
                        } else {
                            update();
                            if (onValueChangedListener != null)
                                onValueChangedListener.onValueChanged(oldValue, currentValue);
                        }
                    } catch (Exception ignored) {
                    }
                })
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .create();
        // The content view is set after create() and before show(), so the EditText appears inside
        // the dialog.
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Value and suffix are joined with no separator, so 42 with suffix "rpm" shows "42rpm".
     */
    private void update() {
        valueTextView.setText(String.format("%s%s", String.valueOf(currentValue), suffix));
    }
}
