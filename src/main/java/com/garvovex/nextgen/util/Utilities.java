package com.garvovex.nextgen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * Unit conversions and small screen helpers.
 */
public class Utilities {

    /**
     * Pump flow is taken as proportional to speed: 3450 RPM, the full speed, gives 130 GPM.
     */
    private static final double RPM_PER_GPM = 3450.0 / 130.0;

    public static float convertCtoF(float celsius) {
        return celsius * 9f / 5f + 32f;
    }

    public static float convertFtoC(float fahrenheit) {
        return (fahrenheit - 32f) * 5f / 9f;
    }

    public static double rpm_to_gpm(double rpm) {
        return rpm / RPM_PER_GPM;
    }

    public static double gpm_to_rpm(double gpm) {
        return gpm * RPM_PER_GPM;
    }

    /**
     * @return the given dp value in pixels, rounded to the nearest pixel.
     */
    public static int getDIPvalue(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Large and extra-large screens (600 dp and wider) count as tablets.
     */
    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE || config.smallestScreenWidthDp >= 600;
    }

    /**
     * Makes the dialog the given fraction of the screen width, e.g. 0.85f.
     */
    public static void setDialogWidth(Activity activity, Dialog dialog, float fraction) {
        if (activity == null || dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        window.setLayout((int) (metrics.widthPixels * fraction), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
