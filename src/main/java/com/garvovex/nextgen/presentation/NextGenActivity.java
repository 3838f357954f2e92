/*
 * Gives every screen the same database, account and navigation helpers. getDB asks the application
 * first and falls back to the static NextGenApplication instance. handleLogoff and
 * handleConnections both clear the DB, set the static WebSocketAction flags, start the next screen
 * with flags that replace the current task or stack, finish this activity and then ask
 * BackgroundService to close the socket. Parameter updates reach the server only as intents to
 * BackgroundService. For location, a screen sets permissionType to LOCATION and calls
 * insertPermissionsWrapper. The answer comes back as a bus event, posted at once or from
 * onRequestPermissionsResult.
 */
package com.garvovex.nextgen.presentation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GPSEventsEnum;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.connections.ConnectionsActivity;
import com.garvovex.nextgen.presentation.dialog.ShowNotificationDialogFragment;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.garvovex.nextgen.presentation.login.LoginActivity;
import com.garvovex.nextgen.presentation.manageUsers.UserListActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.ConnectionStatus;
import com.garvovex.nextgen.service.actions.WebSocketAction;
import com.garvovex.nextgen.util.DialogFactory;
import com.garvovex.nextgen.util.GPSUtil;

import timber.log.Timber;

/**
 * Base of the app's activities: database and account access, logoff and navigation between the
 * main screens, progress, parameter updates, the server choice and the location permission flow.
 */
public class NextGenActivity extends AppCompatActivity implements NextGenDB.DatabaseProvider {

    /**
     * Runtime permission asked by insertPermissionsWrapper. The result is posted on the bus as
     * LOCATION (granted) or CANCEL (refused).
     */
    public enum PermissionType {
        LOCATION,
        CANCEL
    }

    /**
     * Only answers carrying this code are handled in onRequestPermissionsResult; all others are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Must be LOCATION before insertPermissionsWrapper, or it returns without asking. A grant
     * posts this field's value at the time of the answer, so changing it while the request is open
     * changes what is posted.
     */
    public PermissionType permissionType;

    /**
     * Created by the first showProgress and reused after that; hideProgress does nothing until
     * then.
     */
    private ProgressBar progressBar;

    @Override
    protected void onResume() {
        super.onResume();
        // The app is in the foreground again (onTrimMemory marks it as in the background).
        ConnectionStatus.getInstance().setAppInBackground(false);
    }

    /**
     * If the application is not a NextGenApplication, the cast throws and the static instance is
     * used instead. Callers still check the result for null.
     */
    public NextGenDB getDB() {
        try {
            return ((NextGenApplication) getApplication()).getDB();
        } catch (Exception ex) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    public AccountDetails getAccount() {
        return PreferenceSettings.getInstance(this).getAccount();
    }

    /**
     * Clears the DB, removes the stored authentication, returns to the login screen and closes the
     * socket (as NextGenFragment.handleLogoff does).
     */
    public void handleLogoff(String logoffMessage) {
        ConnectionStatus.getInstance().setLogoffMessageRecieved();
        ConnectionStatus.getInstance().setLogoffBypassedByUser(false);
        // The tables are cleared only when a database is available; otherwise logoff goes on
        // without clearing.
        if (getDB() != null)
            getDB().clearAllTables();

        // These static flags are set before the socket close is requested at the end of the
        // method.
        WebSocketAction.isConnecting = false;
        WebSocketAction.loggingOut = true;

        PreferenceSettings.getInstance(this).removeStoredAuthentication();

        Intent loginScreen = new Intent(this, LoginActivity.class);
        loginScreen.putExtra("skip_auto_login", true);
        loginScreen.putExtra("delete_credentials", false);
        loginScreen.putExtra("logoff_message", logoffMessage);
        // CLEAR_TASK with NEW_TASK starts login as the root of a fresh task, so Back cannot return
        // to the installation screens.
        loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginScreen);
        finish();

        // The close request is sent last, after the login screen has been started and this
        // activity finished.
        closeSocket();
    }

    private void closeSocket() {
        Intent closeSocket = new Intent(this, BackgroundService.class);
        closeSocket.putExtra("CLOSE_SOCKET_BY_HAND", true);
        closeSocket.setAction("com.garvovex.nextgen.action.CLOSE_WEB_SOCKET");
        try {
            startService(closeSocket);
        } catch (IllegalStateException e) {
            Timber.d("Service error:  illegal state exception");
        }
    }

    /**
     * Returns to the dashboard of the connected installation.
     */
    public void handleHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // If a HomeActivity is already in the stack, the screens above it are removed and it
        // receives this intent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Leaves the connected installation and returns to the list of installations.
     */
    public void handleConnections() {
        // Unlike handleLogoff, this keeps the stored authentication and does not set the
        // ConnectionStatus logoff flags.
        if (getDB() != null)
            getDB().clearAllTables();
        WebSocketAction.isConnecting = false;
        WebSocketAction.loggingOut = true;
        Intent intent = new Intent(this, ConnectionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        closeSocket();
    }

    /**
     * Returns to the login screen.
     */
    public void handleLogin() {
        // With an empty message, it runs the full logoff path, including clearing the DB and
        // closing the socket.
        handleLogoff("");
    }

    public void handleMangeUsers() {
        startActivity(new Intent(this, UserListActivity.class));
    }

    /**
     * Shows a status message flagged to pop up (SHOMNU=ON) as a notification dialog.
     */
    public void show_notification_as_push(Entity message, View anchor) {
        // A null message, or a finishing activity, shows nothing.
        if (message == null || isFinishing())
            return;
        try {
            // The tag is built from the object name, so each message gets its own tag.
            ShowNotificationDialogFragment.newInstance(message.getParamString("SNAME"), message.getObjectName())
                    .show(getSupportFragmentManager(), "notification_" + message.getObjectName());
        } catch (IllegalStateException e) {
            Timber.e(e, "Cannot show the notification");
        }
    }

    public void showProgress() {
        if (progressBar == null)
            progressBar = DialogFactory.DProgressBar(this);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * The payload goes as an intent extra; BackgroundService sends it under the SEND_PARAM_UPDATE
     * action.
     */
    public void sendUpdate(ObjectListMessage payload) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", payload);
        startService(intent);
    }

    /**
     * The server base URL in use (one of the server URL strings).
     */
    public String getSelectedServer() {
        String baseUrl = PreferenceSettings.getInstance(this).getBaseUrl();
        // A missing or empty stored URL falls back to the intellicenter_url2 string resource.
        if (baseUrl == null || baseUrl.isEmpty())
            baseUrl = getString(R.string.intellicenter_url2);
        return baseUrl;
    }

    public void setSelectedServer(String server) {
        PreferenceSettings.getInstance(this).saveBaseUrl(server);
        NextGenApplication application = NextGenApplication.getInstance();
        // The URL is saved even when no application instance exists; only the live update is
        // skipped then.
        if (application != null)
            application.updateBaseUrl();
    }

    /**
     * Asks for the runtime permission of permissionType; the answer is posted on the bus.
     */
    public void insertPermissionsWrapper() {
        if (permissionType != PermissionType.LOCATION)
            return;
        // Only fine location is checked, though both location permissions are requested below. If
        // it is already granted, LOCATION is posted with no prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            BusProvider.getInstance().post(PermissionType.LOCATION);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE)
            return;
        // Only the first result, for fine location, decides. An empty result array, as for an
        // interrupted request, counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        BusProvider.getInstance().post(granted ? permissionType : PermissionType.CANCEL);
    }

    /**
     * Starts a GPS fix: the location screens listen for GPS_START.
     */
    public void getGPSLocation() {
        // Only posts the start event; the fix itself arrives through the screens listening on the
        // bus.
        BusProvider.getInstance().post(GPSEventsEnum.GPS_START);
    }

    public boolean testGetedLocation(Location location) {
        return GPSUtil.isValidLocation(location);
    }
}
