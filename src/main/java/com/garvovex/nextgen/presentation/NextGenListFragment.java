/*
 * Base for list fragments, with the same helpers as NextGenFragment. Context lookup falls back
 * from getActivity() to the activity cached in onAttach and then to the application context. getDB
 * falls back to the application singleton when the activity lookup throws. startService,
 * getAccount, showErrorToast and finish call getActivity() directly instead, so they need the
 * fragment to be attached, and startService passes any exception on to its caller.
 */
package com.garvovex.nextgen.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.data.NextGenDB;

/**
 * Base fragment to be used by fragments in the app.
 * 
 */
abstract public class NextGenListFragment extends ListFragment
    implements NextGenDB.DatabaseProvider
{

    /**
     * Activity cached by onAttach; getParentActivity uses it only when getActivity() returns null.
     */
    protected Activity mActivity;

    public void startService(Intent serviceIntent) {
        getActivity().startService(serviceIntent);
    }

    public AccountDetails getAccount() {
        return PreferenceSettings.getInstance(getActivity()).getAccount();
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
     * A null activity or a non-NextGenApplication application throws, and the catch then returns
     * the singleton application's database.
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
        NextGenToast.makeTextError(getActivity(), resourceId, duration).show();
    }

    public void finish() {
        getActivity().finish();
    }
}
