/*
 * Shows local and remote connections in a two-group expandable list: group 0 holds services found
 * on the local network, and group 1 holds remote installations. On resume it registers on the
 * event bus, empties both groups and starts DNS-SD discovery. If the user is logged in and the
 * arguments do not bypass it, it also asks the background service to fetch remote connections
 * using the account token. Matching services are resolved after a 100 ms delay on a background
 * task, and each resolved one becomes a row in group 0, skipped if its name is already listed. Bus
 * events fill group 1, and a websocket connection leads to the home screen, passing through
 * local-mode passcode checks when the connection is local. Pause unregisters from the bus and
 * stops discovery.
 */
package com.garvovex.nextgen.presentation.connections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetInstallationsEvent;
import com.garvovex.nextgen.application.bus.events.WebSocketEvent;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.LocalConnection;
import com.garvovex.nextgen.presentation.adapter.ConnectionsAdapter;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.actions.WebSocketAction;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ConnectionsFragment extends BaseConnectionFragment
        implements DeleteConnectionListener {

    public final static String FRAGMENT_TAG = "connections_fragment";
    /**
     * Argument key. When it is true, onResume skips the automatic remote-connection fetch.
     */
    public final static String BYPASS_AUTO_GET_CONNECTIONS = "bypass_auto_get_connections";

    /**
     * DNS-SD type passed to discovery and compared exactly against each found service's type in
     * resolveService, so the trailing dot must match.
     */
    private static final String SERVICE_TYPE = "_http._tcp.";
    /**
     * Substring that a discovered service's name must contain before it is resolved.
     */
    private static final String SERVICE_NAME = "Garvovex";

    /**
     * Each resolve request gets its own listener, which is appended here.
     */
    private List<OcpResolveListener> resolveListeners = new ArrayList<>();

    private ExpandableListView connectionsForm;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ConnectionsAdapter adapter;
    /**
     * Host activity, cast in onAttach. The swipe gesture calls its refreshData.
     */
    private RefreshListener mCallback;

    // Discovery
    private NsdServiceInfo mService;
    /**
     * Set in onActivityCreated, which runs before onResume starts discovery.
     */
    private NsdManager nsdManager;
    private LocalNetworkDiscoveryListener localNetworkDiscoveryListener;
    /**
     * Services whose resolution failed, at most one entry per name. It is recreated empty on each
     * resume and pruned when a later resolve of the same name succeeds.
     */
    private List<NsdServiceInfo> failedResolveList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundledSavedInstance) {
        View view = inflater.inflate(R.layout.fragment_connections, container, false);

        connectionsForm = (ExpandableListView) view.findViewById(R.id.expandableListView);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // The lambda reads mCallback only when the gesture fires, and onAttach has set it by then.
        swipeRefreshLayout.setOnRefreshListener(() -> mCallback.refreshData());
        return view;
    }

    protected ConnectionsAdapter getConnectionsAdapter() {
        return this.adapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a readable message if the host does not implement
        // RefreshListener.
        try {
            mCallback = (RefreshListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RefreshListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreateView's caller chain, because connectionsForm only
        // exists after onCreateView. The fragment itself is passed as the adapter's delete
        // listener.
        adapter = new ConnectionsAdapter(getContext(), this);

        connectionsForm.setAdapter(adapter);

        nsdManager = (NsdManager) getActivity().getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so bus events posted while paused do not reach this
        // fragment.
        BusProvider.getInstance().register(this);
        // Both groups are emptied so discovery and the fetch refill them from scratch on every
        // resume.
        adapter.clearLocalList();
        adapter.clearRemoteList();

        failedResolveList = new ArrayList<NsdServiceInfo>();
        discoverServices();

        // Example: logged in with no arguments, the fetch runs; logged in with the bypass flag
        // true, it is skipped; logged out, it is skipped whatever the arguments say.
        if (PreferenceSettings.getInstance(getContext()).getLoggedInStatus()
                && (getArguments() == null
                    || !getArguments().getBoolean(ConnectionsFragment.BYPASS_AUTO_GET_CONNECTIONS, false))) {
            Intent intent = new Intent(getContext(), BackgroundService.class);
            intent.setAction("com.garvovex.nextgen.action.GET_CONNECTIONS");
            AccountDetails account = getAccount();
            // With no account, no request is sent, and group 1 stays empty until a connections
            // event arrives.
            if (account != null) {
                intent.putExtra("com.garvovex.nextgen.extra.TOKEN", account.getToken());
                startService(intent);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Mirrors onResume in reverse, so each resume starts one discovery listener and each pause
        // stops it.
        BusProvider.getInstance().unregister(this);
        stopDiscovery();
        super.onPause();
    }

    private NsdManager getNsdManager() {
        return this.nsdManager;
    }

    /**
     * A new listener is created on every call. Any exception, such as a null manager, is logged
     * and not thrown.
     */
    private void discoverServices() {
        try {
            localNetworkDiscoveryListener = new LocalNetworkDiscoveryListener();
            getNsdManager().discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, localNetworkDiscoveryListener);
        } catch (Exception ex) {
            timber.log.Timber.e("Failed to start service discovery.  Error = %s", ex.getMessage());
        }
    }

    /**
     * Also called from the discovery listener's failure callbacks. Any exception from stopping is
     * logged and swallowed.
     */
    private void stopDiscovery() {
        try {
            getNsdManager().stopServiceDiscovery(localNetworkDiscoveryListener);
            localNetworkDiscoveryListener = null;
        } catch (Exception ex) {
            timber.log.Timber.e("Failed to stop service discovery.  Error = %s", ex.getMessage());
        }
    }

    /**
     * Only services whose type equals SERVICE_TYPE and whose name contains SERVICE_NAME are
     * resolved; all others are ignored without logging.
     */
    private void resolveService(NsdServiceInfo serviceInfo) {
        if (serviceInfo.getServiceType().equals(SERVICE_TYPE)) {
            if (serviceInfo.getServiceName().contains(SERVICE_NAME)) {
                try {
                    OcpResolveListener resolveListener = new OcpResolveListener();
                    resolveListeners.add(resolveListener);
                    getNsdManager().resolveService(serviceInfo, resolveListener);
                } catch (Exception ex) {
                    Timber.d(ex.getMessage());
                }
            }
        }
    }

    /**
     * Receives resolve results and passes any adapter change to the UI thread through
     * runOnUiThread.
     */
    private class OcpResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
            Timber.d("Failed to resolve service: " + nsdServiceInfo.toString());
            // Linear scan by name, so a service that fails repeatedly is recorded only once.
            boolean serviceFound = false;
            for (NsdServiceInfo serviceInfo : failedResolveList) {
                if (serviceInfo.getServiceName().equals(nsdServiceInfo.getServiceName())) {
                    serviceFound = true;
                }
            }
            if (!serviceFound) {
                failedResolveList.add(nsdServiceInfo);
            }
            // FAILURE_ALREADY_ACTIVE is retried through the delayed task. Other error codes are
            // only recorded.
            if (i == NsdManager.FAILURE_ALREADY_ACTIVE) {
                new AsyncResolveService(nsdServiceInfo).execute(new Void[0]);
            }
        }

        @Override
        public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
            Timber.d("Service Resolved :) : " + nsdServiceInfo.toString());
            boolean serviceFound = false;
            // Built up front so the UI-thread lambda below can capture it.
            LocalConnection connection = LocalConnection.build(nsdServiceInfo);
            // Placeholder that keeps the remove argument non-null. The remove only runs when a
            // real match replaced it.
            NsdServiceInfo serviceFailedInfo = new NsdServiceInfo();
            serviceFailedInfo.setServiceName("temp");
            for (NsdServiceInfo serviceInfo : failedResolveList) {
                if (serviceInfo.getServiceName().equals(nsdServiceInfo.getServiceName())) {
                    serviceFailedInfo = serviceInfo;
                    serviceFound = true;
                }
            }
            if (serviceFound == true) {
                failedResolveList.remove(serviceFailedInfo);
            }

            // If the fragment has no activity by the time the resolve finishes, the result is
            // dropped.
            Activity activity = getParentActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // The check and addLocal both run on the UI thread, so two resolves of the
                    // same name cannot both add a row.
                    if (isConnectionAlreadyAdded(connection)) {
                        return;
                    }

                    adapter.addLocal(connection);
                    // Collapsing, notifying and re-expanding group 0 makes the newly added row
                    // appear.
                    connectionsForm.collapseGroup(0);
                    adapter.notifyDataSetChanged();
                    connectionsForm.expandGroup(0);
                });
            }
        }
    }

    /**
     * Sleeps 100 ms, then resolves on a background thread. It is used for every found service and
     * for retries after FAILURE_ALREADY_ACTIVE, so resolve requests are spaced out.
     */
    private class AsyncResolveService extends AsyncTask<Void, Void, Void> {

        NsdServiceInfo service;
        AsyncResolveService(NsdServiceInfo service) {
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If the sleep is interrupted, the trace is printed and the resolve still runs.
                Thread.sleep(100);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            resolveService(service);
            return null;
        }

    }

    private class LocalNetworkDiscoveryListener implements NsdManager.DiscoveryListener {

        @Override
        public void onStartDiscoveryFailed(String s, int i) {
            Timber.d("Network discovery failed to start, for service Type: " + s);
            // Removes the listener registration after a failed start.
            stopDiscovery();
        }

        @Override
        public void onStopDiscoveryFailed(String s, int i) {
            stopDiscovery();
        }

        @Override
        public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
            Timber.d("Service found: " + nsdServiceInfo.toString());
            // Every found service goes through the delayed task, and filtering happens later in
            // resolveService.
            new AsyncResolveService(nsdServiceInfo).execute(new Void[0]);
        }

        @Override
        public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
            Timber.d("Network discovery service lost: " + nsdServiceInfo.toString());
            // Compares by reference, not by service name.
            if (mService == nsdServiceInfo) {
                mService = null;
            }
        }

        @Override
        public void onDiscoveryStopped(String s) {
            Timber.d("Network discovery stopped for service Type: " + s);
        }

        @Override
        public void onDiscoveryStarted(String s) {
            Timber.d("Discovery Started: " + s);
        }
    }

    /**
     * Matches by name only. For example, an existing row named "Pool" blocks a newly resolved
     * "Pool" even if its host differs.
     */
    private boolean isConnectionAlreadyAdded(LocalConnection connection) {
        boolean isAdded = false;

        for (LocalConnection localConnection : adapter.getLocalConnectionData()) {
            if (localConnection.getName().equals(connection.getName())) {
                isAdded = true;
                break;
            }
        }

        return isAdded;
    }

    /**
     * Replaces group 1 with the given installations, collapsing it first and expanding it
     * afterwards so the list redraws. Its only caller in this class passes a non-null array.
     */
    public void populateList(Installation[] connections) {
        adapter.clearRemoteList();

        connectionsForm.collapseGroup(1);
        connectionsForm.forceLayout();

        adapter.addRemoteList(connections);
        connectionsForm.expandGroup(1);
        connectionsForm.forceLayout();
    }

    public void handleWebSocketError() {
        // Example: a remote group with exactly one child leads to logoff with "Cannot connect".
        // With zero or two or more children, the list is shown and the refresh spinner stops.
        if (adapter.getChildrenCount(1) == 1) {
            handleLogoff("Cannot connect");
        } else {
            showConnections(true);
        }
    }

    /**
     * Clears only group 1; local rows stay.
     */
    public void ClearRemoteList() {
        adapter.clearRemoteList();
    }

    /**
     * Always stops the swipe spinner, even when the list is being hidden.
     */
    private void showConnections(boolean show) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (show) {
            connectionsForm.setVisibility(View.VISIBLE);
        } else {
            connectionsForm.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteConnection(Installation installation) {
        // The adapter calls this through DeleteConnectionListener; confirmation is delegated to
        // confirmDeleteProperty.
        confirmDeleteProperty(installation);
    }

    @Subscribe
    public void webSocketEventAvailable(WebSocketEvent event) {
        Timber.v("♦♦♦♦♦♦♦♦♦♦♦♦♦♦ WebSocketEvent ♦♦♦♦♦♦♦♦♦♦♦♦♦♦ " + event.toString());

        // Branch order matters: an error is checked before connected, and any other non-null event
        // only shows the list.
        if (event == null) {
            Timber.d("WebSocketEvent is null");
        }
        else if (event.isError()) {
            handleWebSocketError();
        }
        else if (event.isConnected()) {
            goToHomePage();
        } else {
            showConnections(true);
        }
    }

    @Subscribe
    public void connectionsEventAvailable(GetInstallationsEvent event) {
        // Null event, or a finished event with no list, logs off. A finished event with a list
        // populates group 1. An event that is still running changes nothing.
        if (event == null) {
            handleLogoff("Cannot connect");
        }
        else if (event.isRunning() == false && event.getConnections() == null) {
            handleLogoff("Cannot connect");
        }
        else if (event.isRunning() == false) {
            populateList(event.getConnections());
            showConnections(true);
        }
    }

    /**
     * For a remote connection, home opens directly. For a local connection with security enabled,
     * the stored passcode for the current IP must equal the panel PIN, otherwise an error dialog
     * is shown and the user stays here. For a local connection without security, an optional
     * warning appears first, and either of its buttons records the choice and opens home.
     */
    private void goToHomePage() {
        Intent dashboardIntent = new Intent(getContext(), HomeActivity.class);
        LocalModeAuthentication lma = new LocalModeAuthentication(this.getContext());
        if (WebSocketAction.isLocalConnection()) {
            if (lma.isLocalModeSecurityEnabled()) {
                String passcode = lma.loadPasscodeForLocalProperty(WebSocketAction.getIpAddress());
                if (lma.isLocalModeAdminPinCorrect(passcode)) {
                    startActivity(dashboardIntent);
                } else {
                    new AlertDialog.Builder(this.getContext())
                            .setTitle("Error")
                            .setMessage("Authentication Failed.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                // OK only dismisses the dialog, leaving the user on the
                                // connections list.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } else {
                if (lma.showUnsecuredLocalModeWarning()) {
                    new AlertDialog.Builder(this.getContext())
                            .setTitle("Warning")
                            .setMessage("Security is not enabled on IntelliCenter control panel.  Allowing unsecured local mode.")
                            .setPositiveButton("Show warning again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    lma.setUnsecuredLocalModeWarning(true);
                                    startActivity(dashboardIntent);
                                }
                            })
                            .setNegativeButton("Do not show warning again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    lma.setUnsecuredLocalModeWarning(false);
                                    startActivity(dashboardIntent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    startActivity(dashboardIntent);
                }
            }
        } else {
            startActivity(dashboardIntent);
        }
    }

}
