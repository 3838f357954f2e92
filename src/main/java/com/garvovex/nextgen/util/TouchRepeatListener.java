/*
 * Turns a press on a view into repeated clicks. ACTION_DOWN clicks at once and schedules the
 * repeater. The repeater clicks and reschedules itself on the main-thread handler until ACTION_UP
 * or ACTION_CANCEL removes it. For example, with 500 and 100, a held press clicks at 0, 500, 600
 * and 700 ms, and so on. The touchedView field is what connects the touch events to the repeater.
 */
package com.garvovex.nextgen.util;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once when a view is pressed and, while it stays pressed, clicks
 * again after initialInterval ms and then every repeatInterval ms until it is released.
 */
public class TouchRepeatListener implements View.OnTouchListener {

    /**
     * Posts to the main looper, so every click, including the repeats, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int repeatInterval;
    private final View.OnClickListener clickListener;
    /**
     * Non-null only while a press is in progress; the repeater stops clicking once it is cleared.
     */
    private View touchedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // Guards against a run that was already posted when the press ended.
            if (touchedView == null) return;
            clickListener.onClick(touchedView);
            handler.postDelayed(this, repeatInterval);
        }
    };

    public TouchRepeatListener(int initialInterval, int repeatInterval, View.OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("null click listener");
        }
        this.initialInterval = initialInterval;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled view neither clicks nor repeats.
                if (!view.isEnabled()) return true;
                // Drops any chain that is still pending, so a second DOWN never leaves two
                // repeaters running side by side.
                handler.removeCallbacks(repeater);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                handler.postDelayed(repeater, initialInterval);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                view.setPressed(false);
                touchedView = null;
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
