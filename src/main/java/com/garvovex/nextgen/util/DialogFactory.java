package com.garvovex.nextgen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Builds the app's small shared dialogs: a spinning progress indicator over the screen, an error
 * snack bar and a plain error dialog.
 */
public class DialogFactory {

    /**
     * Creates an indeterminate progress spinner centred over the activity's content. The caller
     * shows and hides it with setVisibility; it starts hidden.
     */
    public static ProgressBar DProgressBar(Context context) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        Activity activity = findActivity(context);
        if (activity != null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                content.addView(progressBar, params);
            }
        }
        return progressBar;
    }

    /**
     * @return a long snack bar with the message on the given view; the caller shows it.
     */
    public static Snackbar showErrorSnackBar(Context context, View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    }

    /**
     * @return an error dialog with the message and an OK button; the caller shows it.
     */
    public static AlertDialog createGenericErrorDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
