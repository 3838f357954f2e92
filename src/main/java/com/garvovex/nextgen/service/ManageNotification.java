/*
 * On a clear_notification broadcast, removes every notification this app has posted and then opens
 * the notifications screen.
 */
package com.garvovex.nextgen.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvovex.nextgen.presentation.applicationSettings.NotificationsActivity;

import timber.log.Timber;

public class ManageNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d(">>>>> ManageNotification BroadcastReceiver onReceive <<<<<<<<");
        if (intent.getAction().equals("clear_notification")) {
            Timber.d(" >>> CLEAR THE NOTIFICATION ! send to server >>>+++++++++++ <<<");
            NotificationManager notifymgr =
                    (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            notifymgr.cancelAll();
            Intent intentjump = new Intent(context, NotificationsActivity.class);
            // Needed because the activity is started from a receiver's context rather than from an
            // activity.
            intentjump.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentjump);
        }
    }
}
