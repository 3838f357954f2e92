package com.garvovex.nextgen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.presentation.connections.ConnectionsActivity;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.garvovex.nextgen.presentation.login.AutoLogin;

import com.squareup.otto.Bus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/**
 * Runs the app as it is started on a device: the controller and remote-server stand-ins on free
 * ports of this machine, the app's base-URL setting pointed at the server stand-in, and the
 * Device host delivering started activities and services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected int controllerPort;
    protected int serverPort;

    @Before
    public void startHosts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test is a new start of the app: the session's flags begin unset.
        AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = false;
        AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = false;
        // and its settings are the new Application's (the singleton outlives a test).
        java.lang.reflect.Field settings = PreferenceSettings.class.getDeclaredField("INSTANCE");
        settings.setAccessible(true);
        settings.set(null, null);
        Hosts.start(0, 0);
        controllerPort = Hosts.getControllerServer().getPort();
        serverPort = Hosts.getRemoteServer().getPort();
        PreferenceSettings.getInstance(app).saveBaseUrl("http://127.0.0.1:" + serverPort + "/");
    }

    @After
    public void stopHosts() throws Exception {
        try {
            // The socket would die with the app's process; here the JVM goes on, so close it.
            app.startService(new Intent(app, BackgroundService.class)
                    .setAction("com.garvovex.nextgen.action.CLOSE_WEB_SOCKET").putExtra("CLOSE_SOCKET_BY_HAND", true));
            Device.run(100);
            Device.shutdown();
        } finally {
            Hosts.stop();
            // The buses are static, while each test is a new start of the app: its screens and
            // services of this test must not hear the next test's events.
            forgetSubscribers(BusProvider.getInstance());
            forgetSubscribers(BusProvider.getUInstance());
        }
    }

    private static void forgetSubscribers(Bus bus) throws ReflectiveOperationException {
        for (String name : new String[] {"handlersByType", "producersByType"}) {
            java.lang.reflect.Field field = Bus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(bus)).clear();
        }
    }

    /**
     * From the launcher without an account to the dashboard, connected to the controller stand-in
     * that the network announces (service discovery), past the security warning; returns once the
     * controller's bodies are in the app's DB.
     */
    protected HomeActivity connectLocal() throws Exception {
        acceptTerms();
        Device.launch().findViewById(R.id.login_local_button).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 30000));
        Device.announce("Garvovex -i12-nHome", "_http._tcp.", controllerPort);
        clickConnect("Home");
        // the security warning, unless the app was told before not to show it again
        Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || Device.top() instanceof HomeActivity, 10000);
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        return awaitDashboard();
    }

    /** Logs in as owner@example.com and connects to "Lakeview House" through the server stand-in. */
    protected HomeActivity connectRemote() {
        return connectRemote("owner@example.com", "poolside1");
    }

    /** Logs in with this account and connects to "Lakeview House" through the server stand-in. */
    protected HomeActivity connectRemote(String username, String password) {
        signIn(username, password);
        clickConnect("Lakeview House");
        return awaitDashboard();
    }

    /** From the launcher, signs in with this account and waits for the connections list. */
    protected void signIn(String username, String password) {
        acceptTerms();
        Activity login = Device.launch();
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity, 30000));
    }

    /** Clicks the connect button of the installation row that shows the given name. */
    protected void clickConnect(String name) {
        assertTrue("row " + name, Device.runUntil(() -> findRow(name) != null, 10000));
        findRow(name).findViewById(R.id.btn_connect).performClick();
    }

    /** The row of the connections list that shows the given name, or null. */
    protected View findRow(String name) {
        ViewGroup list = (ViewGroup) Device.top().findViewById(R.id.expandableListView);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.pool_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private HomeActivity awaitDashboard() {
        assertTrue(Device.runUntil(() -> Device.top() instanceof HomeActivity
                && !((NextGenApplication) app).getDB().getAllBodies().isEmpty(), 20000));
        return (HomeActivity) Device.top();
    }

    /** The first view under root that shows this text, or null. */
    protected static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && root.isShown() && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether every text under the view is shown whole, as native graphics lays it out: each
     * text's lines fit inside its view and break only between words.
     */
    protected static boolean shownWhole(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!shownWhole(((ViewGroup) view).getChildAt(i))) return false;
            }
            return true;
        }
        if (!(view instanceof TextView) || view.getVisibility() != View.VISIBLE) return true;
        TextView text = (TextView) view;
        android.text.Layout layout = text.getLayout();
        if (layout.getHeight() > text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom()) return false;
        for (int line = 0; line < layout.getLineCount(); line++) {
            if (layout.getLineMax(line) > text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight()) return false;
            if (line > 0 && !Character.isWhitespace(text.getText().charAt(layout.getLineStart(line) - 1))) return false;
        }
        return true;
    }

    /** Marks the terms as accepted, as the terms screen stores it. */
    protected void acceptTerms() {
        app.getSharedPreferences("EULA", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit();
    }
}
