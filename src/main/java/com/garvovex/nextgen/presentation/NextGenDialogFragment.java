/*
 * Gives dialogs the same database access as NextGenActivity, with the same fallback to the static
 * application instance. Each send method puts its payload in an intent with its own action and
 * extra key, then starts BackgroundService through the application context. A refused service
 * start is logged, not thrown. showDialog and dismissDialog find dialogs by tag, so the same tag
 * must be used for both.
 */
package com.garvovex.nextgen.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestQuery;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.service.BackgroundService;

import timber.log.Timber;

/**
 * Base of the app's dialogs: database access and the messages they send through
 * BackgroundService.
 */
public class NextGenDialogFragment extends DialogFragment implements NextGenDB.DatabaseProvider {

    public NextGenDB getDB() {
        try {
            // Before attach or after detach getActivity() is null. The resulting exception falls
            // through to the static instance.
            return ((NextGenApplication) getActivity().getApplication()).getDB();
        } catch (Exception ex) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    public Context getApplicationContext() {
        // This falls back to the application instance once the dialog is detached, so sends still
        // work after dismissal.
        if (getActivity() != null)
            return getActivity().getApplicationContext();
        return NextGenApplication.getInstance().getApplicationContext();
    }

    public void sendUpdate(ObjectListMessage objectListMessage) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        startService(intent);
    }

    public void sendCommand(ObjectListMessage commandMessage) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", commandMessage);
        startService(intent);
    }

    public void sendRequest(RequestQuery query) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        // This action string is matched as is and has no package prefix, unlike the other two
        // actions.
        intent.setAction("SEND_REQUEST");
        intent.putExtra("com.garvovex.nextgen.extra.REQUEST_QUERY", query);
        startService(intent);
    }

    private void startService(Intent intent) {
        try {
            // An IllegalStateException from a refused background start drops the message; it is
            // only logged.
            getApplicationContext().startService(intent);
        } catch (IllegalStateException e) {
            Timber.d("Service error:  illegal state exception");
        }
    }

    /**
     * Shows the dialog under the tag, unless one with that tag is already shown.
     */
    protected static void showDialog(NextGenDialogFragment dialog, Bundle args, FragmentManager manager, String tag) {
        // If a dialog with this tag already exists, the new dialog and its arguments are
        // discarded.
        if (manager.findFragmentByTag(tag) != null)
            return;
        dialog.setArguments(args);
        dialog.show(manager, tag);
    }

    protected static void dismissDialog(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        // Dismissing with state loss also works after the state has been saved. A missing tag or a
        // non-dialog fragment is ignored.
        if (fragment instanceof DialogFragment)
            ((DialogFragment) fragment).dismissAllowingStateLoss();
    }
}
