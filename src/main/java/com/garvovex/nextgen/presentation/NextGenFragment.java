/*
 * Base for the app's fragments that supplies a context, the stored account, the database, error
 * toasts and a logoff routine. Context lookup falls back from the live activity to the activity
 * cached in onAttach, and then to the application context, so helpers such as getAccount and
 * showErrorToast still get a context after detachment. handleLogoff ties these together: it wipes
 * the tables and stored authentication, launches the login screen in a fresh task, finishes the
 * host activity and then asks BackgroundService to close the web socket.
 */
package com.garvovex.nextgen.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.presentation.login.LoginActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.actions.WebSocketAction;

import timber.log.Timber;

/**
 * This is to be used by all subclass fragments in the app.
 * It will provide other resources such as database access
 * and services.
 * 
 */
abstract public class NextGenFragment extends Fragment
    implements NextGenDB.DatabaseProvider
{

    /**
     * Activity cached by onAttach; getParentActivity falls back to it only when getActivity()
     * returns null.
     */
    protected Activity mActivity;

    /**
     * IllegalStateException and NullPointerException from startService are logged at debug level
     * and swallowed, so the caller gets no sign that the service did not start.
     */
    public void startService(Intent serviceIntent) {
        try {
            getContext().startService(serviceIntent);
        }
        catch (IllegalStateException exception) {
            Timber.d("Service error:  illegal state exception");
        }
        catch (NullPointerException exception) {
            Timber.d("Service error:  null pointer exception");
        }
    }

    public AccountDetails getAccount() {
        return PreferenceSettings.getInstance(getContext()).getAccount();
    }

    public Context getContext() {
        Activity activity = getParentActivity();
        if (activity != null)
            return activity;

        return NextGenApplication.getInstance().getApplicationContext();
    }

    protected Activity getParentActivity() {
        Activity activity = getActivity();
        if (activity != null)
            return activity;

        if (mActivity != null)
            return mActivity;

        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            mActivity =(Activity) context;
        }
    }

    /**
     * If getActivity() is null (NullPointerException) or its application is not a
     * NextGenApplication (ClassCastException), the catch returns the database from the application
     * singleton instead.
     */
    public NextGenDB getDB() {
        try
        {
            return ((NextGenApplication)getActivity().getApplication()).getDB();
        }
        catch(Exception ex)
        {
            // FIXME warn of possibly stale data
            return NextGenApplication.getInstance().getDB();
        }
    }

    public void showErrorToast(int resourceId, int duration) {
        NextGenToast.makeTextError(getContext(), resourceId, duration).show();
    }

    /**
     * Does nothing when the fragment has no activity, so it can be called after detachment.
     */
    public void finish() {
        Activity activity = getActivity();
        if(activity!=null) {
            activity.finish();
        }
    }

    /**
     * Handles the deletion of stored authentication, clears the DB, returns to the login screen and closes the socket.
     */
    public void handleLogoff(String logoffMessage){
        // Tables are cleared before the stored authentication is removed and before the login
        // screen starts.
        if(getDB() != null)
            getDB().clearAllTables();

        // Give indication that we are not connecting or connected any longer.
        WebSocketAction.isConnecting = false;
        WebSocketAction.loggingOut = true;

        PreferenceSettings.getInstance(getActivity()).removeStoredAuthentication();

        Intent loginScreen = new Intent(getActivity(), LoginActivity.class);
        loginScreen.putExtra("skip_auto_login", true);
        loginScreen.putExtra("delete_credentials", false);
        loginScreen.putExtra("logoff_message", logoffMessage );
        // CLEAR_TASK together with NEW_TASK makes the login screen the only activity in a new
        // task, so Back cannot return to the logged-in screens.
        loginScreen.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK );

        startActivity(loginScreen);
        finish();

        // Close the socket.
        Intent closeSocket = new Intent(getActivity(), BackgroundService.class);
        closeSocket.putExtra("CLOSE_SOCKET_BY_HAND", true);
        closeSocket.setAction("com.garvovex.nextgen.action.CLOSE_WEB_SOCKET");
        startService( closeSocket );
    }
}
