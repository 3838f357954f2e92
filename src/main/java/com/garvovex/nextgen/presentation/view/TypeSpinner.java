package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Display a dropdown to the user to select a value.
 * Extends the Spinner object in order to handle open and close event
 */
public class TypeSpinner extends Spinner {
    private OnSpinnerEventsListener mListener;
    /**
     * True from a click until the window regains focus or performClosedEvent runs.
     */
    private boolean mOpenInitiated = false;

    public TypeSpinner(Context context) {
        super(context);
    }

    public TypeSpinner(Context context, int mode) {
        super(context, mode);
    }

    public TypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TypeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was opened so we have a status indicator
        mOpenInitiated = true;
        // The listener is told about the open before super shows the dropdown.
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    public void performClosedEvent() {
        // The flag is cleared before the callback, so hasBeenOpened is already false inside
        // onSpinnerClosed.
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    /**
     * The dropdown takes window focus while it is open. Regaining focus while the spinner is
     * flagged open is therefore treated as the dropdown closing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasBeenOpened() && hasFocus) {
            performClosedEvent();
        }
    }

    /**
     * The interface definition for the calls to the open/close events from the Spinner.
     */
    public interface OnSpinnerEventsListener {

        /**
         * Called when the spinner was opened
         */
        void onSpinnerOpened(Spinner spinner);

        /**
         * Called when the spinner was closed
         */
        void onSpinnerClosed(Spinner spinner);

    }
}
