/*
 * Abstract base for a connection row. `CreateView` inflates the subclass layout and calls
 * `initChildViews`, then `UpdateView` stores the installation, connection and group for later
 * clicks. Group 0 marks a local property: such rows never open details, and connecting uses host
 * and port. Other groups connect remotely with the account token and property UUID.
 * `connectToProperty` starts `BackgroundService` with the open-socket action, hides the list
 * passed to `CreateView`, and shows a progress bar. That list must have been set first.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.LocalConnection;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.connections.ConnectionDetailsActivity;
import com.garvovex.nextgen.presentation.login.AutoLogin;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;

public abstract class InstallationView extends LinearLayout {

    /**
     * Bound in `initChildViews`. `connectToProperty` also reads its text as the name it saves.
     */
    protected TextView PoolName;

    protected Button btnConnect;
    protected Installation installation;
    protected LocalConnection connection;
    protected int groupNumber;
    protected Context context;
    protected ViewGroup parent;
    private GestureDetectorCompat gestureDetector;
    private ProgressBar mProgressBar = null;


    public InstallationView(Context context) {
        super(context);
        this.context = context;
        // `onDown` returns true so the detector keeps receiving the gesture. Only then can
        // `onSingleTapUp` fire and open the details screen.
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                showDetails();
                return true;
            }
        });
        // Registers with the UI bus when constructed.
        BusProvider.getUInstance().register(this);
    }


    public View CreateView(LayoutInflater inflater, ViewGroup parent) {
        this.parent = parent;
        // The layout is inflated with a null root, so it is not attached. The caller must add the
        // returned view. The `parent` kept here is used later to hide the list and as the progress
        // bar's context.
        View v = inflater.inflate(getLayoutId(), null);
        initChildViews(v);
        return v;
    }

    protected void initChildViews(View parent) {

        PoolName = (TextView) parent.findViewById(R.id.pool_name);

        btnConnect = (Button) parent.findViewById(R.id.btn_connect);

        // Every touch on the row goes to the gesture detector. Since `onDown` returns true, the
        // row consumes the touch sequence.
        parent.setOnTouchListener((View v, MotionEvent event) -> gestureDetector.onTouchEvent(event));
    }

    /**
     * This must run before any click handler uses `installation`, `connection` or `groupNumber`.
     * It also hides a progress bar left from an earlier connect.
     */
    public void UpdateView(Installation installation, int position, LocalConnection connection, boolean local) {
        this.installation = installation;
        this.connection = connection;
        this.groupNumber = position;
        hideProgress();
    }

    public void showDetails() {
        // Local rows (group 0) never open details.
        if (groupNumber == 0) return;
        Intent intent = new Intent(context, ConnectionDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Installation", installation);
        bundle.putSerializable("Connection", connection);
        bundle.putInt("Group", groupNumber);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reads the displayed name before branching, so the "--" placeholder can be saved as the last
     * property name.
     */
    public void connectToProperty() {

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.OPEN_WEB_SOCKET");
        AutoLogin autoLogin = new AutoLogin(context);

        String connectionName = PoolName.getText().toString();

        // Needs a non-null connection. The host is saved both in the "PREFS" preferences and
        // through `AutoLogin`.
        if (groupNumber == 0) { // connect to a Local property
            intent.putExtra("com.garvovex.nextgen.extra.IP_ADDRESS", connection.getHost());
            intent.putExtra("com.garvovex.nextgen.extra.PORT", connection.getPort());
            context.getSharedPreferences("PREFS", 0).edit().putString("last_connected_local_ip_address", connection.getHost()).apply();
            context.getSharedPreferences("PREFS", 0).edit().putString("last_connected_property", connectionName).apply();
            autoLogin.saveLastConnectedLocalPropertyName(connectionName);
            autoLogin.saveLastConnectedLocalPropertyIP(connection.getHost());
        } else { // Connect to a remote property
            AccountDetails accountDetails = PreferenceSettings.getInstance(context).getAccount();
            // A missing account, installation or property UUID shows the toast and returns before
            // any intent is sent.
            if (accountDetails == null) {
                NextGenToast.makeText(context, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT).show();
                return;
            }
            String token = accountDetails.getToken();
            intent.putExtra("com.garvovex.nextgen.extra.TOKEN", token);

            if (installation == null) {
                NextGenToast.makeText(context, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT).show();
                return;
            }
            String propertyUUID = installation.getPropertyUUID();
            if (propertyUUID == null) {
                NextGenToast.makeText(context, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("com.garvovex.nextgen.extra.PROPERTY", propertyUUID);
            autoLogin.saveLastConnectedRemotePropertyName(connectionName);
            autoLogin.saveLastConnectedRemotePropertyID(propertyUUID);
            context.getSharedPreferences("PREFS", 0).edit().putString("last_connected_property", connectionName).apply();

        }

        // Only reached once the needed extras are in place. Hiding the list after starting the
        // service leaves only the progress bar on screen.
        context.startService(intent);

        parent.setVisibility(GONE);
        showProgress();
    }

    protected abstract int getLayoutId();


    /**
     * The bar is created once, from the context of the list passed to `CreateView`, and then only
     * made visible again.
     */
    public void showProgress() {
        if (mProgressBar == null) {
            mProgressBar = DialogFactory.DProgressBar(parent.getContext());
            mProgressBar.setVisibility(VISIBLE);
        } else mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        if (mProgressBar != null) mProgressBar.setVisibility(GONE);

    }
}
