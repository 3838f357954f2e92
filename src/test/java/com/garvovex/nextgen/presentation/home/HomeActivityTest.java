/*
 * Robolectric tests that open the home dashboard and check that it, and the screens reached from
 * it, follow the controller and remote server provided by Hosts. Each test opens HomeActivity with
 * connectLocal or connectRemote from AppTestBase. It then changes the controller through change,
 * raiseStatusMessage or a raw handle call, or posts a bus event, and waits with Device.runUntil,
 * whose boolean result is asserted. The helpers read state back: rows flattens the dashboard list
 * into text, text finds a TextView on the top activity or under a given view, and param asks the
 * controller for one value. The waits are needed because controller changes reach the screens
 * asynchronously.
 */
package com.garvovex.nextgen.presentation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotificationMessageEvent;
import com.garvovex.nextgen.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.nextgen.presentation.connections.ConnectionsActivity;
import com.garvovex.nextgen.presentation.dialog.ShowNotificationDialogFragment;
import com.garvovex.nextgen.presentation.login.LoginActivity;
import com.garvovex.nextgen.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;
import com.garvovex.nextgen.service.ConnectionStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import stubs.hosts.Controller;
import stubs.hosts.Device;
import stubs.hosts.Hosts;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void bucketsShowTheControllerAndFollowItsChanges() throws Exception {
        connectLocal();
        // The first row must read Pool at 82° before anything else is checked, which shows the
        // dashboard has loaded the controller's objects.
        assertTrue(rows(), Device.runUntil(() -> rows().startsWith("Pool|82°|"), 10000));
        // The remaining rows are matched as one newline-joined block, so their order Features,
        // Lights, Chemistry, Pumps, Schedules, History is checked too; an empty field shows as two
        // adjacent pipes, as in "Lights|||".
        assertTrue(rows().contains("\nFeatures|||\nLights|||\nChemistry||2 Total|\nPumps|2|2 Total|\nSchedules|1|1 Active|\nHistory|||"));

        // another app turns a feature on; the controller reads a warmer pool
        change(controller(), "C0002", "STATUS", "ON");
        change(controller(), "B1101", "LSTTMP", "85");

        // Both changes must show together: the Pool row moves to 85°, and the Features row gains 1
        // as its top value, giving "Features|1||".
        assertTrue(rows(), Device.runUntil(() -> rows().startsWith("Pool|85°|") && rows().contains("\nFeatures|1||"), 10000));
    }

    @Test
    public void clockAndAirTemperatureFollowTheController() throws Exception {
        connectLocal();
        // The clock is only checked for its shape: a three-letter day, a comma, a capitalised
        // word, a one- or two-digit number, two spaces, then an hour and minutes with AM or PM.
        assertEquals("78°F", text(R.id.textView_air_temperature));
        assertTrue(text(R.id.textView_current_time).matches("[A-Z][a-z]{2}, [A-Z][a-z]+ \\d{1,2}  \\d{1,2}:\\d\\d[AP]M"));

        // The MIN value 13,05,00 is expected on screen as 1:05PM, its 12-hour form, and PROBE 70
        // is expected as 70°F.
        change(controller(), "_C10C", "MIN", "13,05,00");
        change(controller(), "_A135", "PROBE", "70");

        // endsWith keeps the two-space separator of the clock's format, so "  1:05PM" cannot match
        // a longer hour such as 11:05PM.
        assertTrue(Device.runUntil(() -> text(R.id.textView_current_time).endsWith("  1:05PM")
                && text(R.id.textView_air_temperature).equals("70°F"), 10000));
    }

    /**
     * This test and the pop-up test run in Robolectric's native graphics mode, and both end by
     * asserting shownWhole on the view they inspect.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weatherOfTheInstallationComesFromTheServer() {
        HomeActivity home = connectRemote();
        // The weather values are read only after the frame has become visible, and this wait
        // allows up to 15000 ms.
        assertTrue(Device.runUntil(() -> home.findViewById(R.id.frameWeatherAction).getVisibility() == View.VISIBLE, 15000));
        assertEquals("71", text(R.id.txtCurrentTemperature));
        assertEquals("Partly Cloudy", text(R.id.txtForecast));

        home.findViewById(R.id.frameWeatherAction).performClick();
        Device.run(300);
        // Clicking the frame adds WeatherFragment as a DialogFragment, which is found by its
        // FRAGMENT_TAG; its view holds the forecast fields.
        View forecast = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(WeatherFragment.FRAGMENT_TAG)).getView();
        assertEquals("74°", text(forecast, R.id.txtTodaysHigh));
        assertEquals("52°", text(forecast, R.id.txtTodaysLow));
        assertEquals("07:18 AM", text(forecast, R.id.txtSunrise));
        assertEquals("05:36 PM", text(forecast, R.id.txtSunset));
        // the next days are named from their dates: tomorrow at the installation (UTC-6)
        Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("GMT-06:00"));
        tomorrow.add(Calendar.DATE, 1);
        SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
        // The formatter must use the same zone as the calendar; with the default zone, near
        // midnight it could name a different day than tomorrow at the installation.
        day.setTimeZone(tomorrow.getTimeZone());
        assertEquals(day.format(tomorrow.getTime()), text(forecast, R.id.txtDay1));
        assertEquals("77°", text(forecast, R.id.lblHigh));
        assertTrue(shownWhole(forecast));
    }

    @Test
    public void statusMessagesListNewestFirstAndFilterByKind() throws Exception {
        HomeActivity home = connectLocal();
        // A third status message is raised on top of the two the controller already reports, so
        // the list below is expected to hold three entries.
        raiseStatusMessage("SM003", "Heater: check the gas supply", "2");

        // Calling onOptionsItemSelected directly takes the same path as tapping the toolbar item
        // and opens NotificationsActivity.
        home.onOptionsItemSelected(home.toolbarMenu.findItem(R.id.action_notifications));
        Device.run(300);
        assertTrue(Device.top() instanceof NotificationsActivity);
        ListView list = (ListView) Device.top().findViewById(R.id.listView_notifications);
        assertTrue(Device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
        // The message just raised comes first. Its text "Heater: check the gas supply" is shown
        // split at the colon, with the rest on a second, indented line.
        assertEquals("Heater\n  check the gas supply", description(list, 0));
        assertEquals("Communication Lost\n  Booster Pump does not answer", description(list, 1));

        Spinner filter = (Spinner) Device.top().findViewById(R.id.spinner_notifications);
        filter.setSelection(1); // alerts
        Device.run(300);
        // With the alerts filter only the communication message is left, so the filter replaces
        // the adapter's contents rather than appending to them.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Communication Lost\n  Booster Pump does not answer", description(list, 0));
        filter.setSelection(2); // warnings
        Device.run(300);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Low Salt\n  add salt to the pool water", description(list, 0));
        // a message shown in the list is marked as seen on the controller
        assertTrue(Device.runUntil(() -> param(controller(), "SM001", "SHOMNU").equals("OFF"), 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newStatusMessagePopsUpAndClosingItTellsTheController() throws Exception {
        HomeActivity home = connectLocal();
        home.onOptionsItemSelected(home.toolbarMenu.findItem(R.id.action_settings));
        Device.run(300);
        // The path goes through settings, System Configuration and Circuits, so the pop-up is
        // checked while a screen other than the dashboard is on top. popUp looks it up on
        // Device.top().
        clickRow("System Configuration");
        clickRow("Circuits");
        assertTrue(Device.runUntil(() -> Device.top() instanceof SystemConfigurationTabActivity, 10000));

        raiseStatusMessage("SM003", "Freeze: freeze protection is on", "0");
        // The pop-up is the fragment tagged "notification_SM003". Its view is null until the
        // fragment has created it, so both conditions are awaited before the view is read.
        assertTrue(Device.runUntil(() -> popUp("SM003") != null && popUp("SM003").getView() != null, 15000));
        View popUp = popUp("SM003").getView();
        assertEquals("Freeze: freeze protection is on", text(popUp, R.id.textView_dialog_notification_message));
        assertTrue(shownWhole(popUp));

        popUp.findViewById(R.id.button_dialog_notification_close).performClick();
        assertTrue(Device.runUntil(() -> param(controller(), "SM003", "SHOMNU").equals("OFF"), 10000));
    }

    @Test
    public void firmwareUpdatePromptSendsTheAnswer() throws Exception {
        connectLocal();
        // UPDATE set to YES:2.0 should make the app show an alert whose message names version 2.0.
        change(controller(), "_5451", "UPDATE", "YES:2.0");

        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowText(prompt).startsWith("New Version : 2.0 Available."));
        // Accepting the prompt is expected to make the app write YES to the IN param of the same
        // object.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Device.runUntil(() -> param(controller(), "_5451", "IN").equals("YES"), 10000));
    }

    @Test
    public void serviceModeLogsOff() throws Exception {
        connectLocal();
        // SERVICE set to MANUAL is expected to send the app to LoginActivity, with the reason
        // passed in the logoff_message extra of its intent.
        change(controller(), "_5451", "SERVICE", "MANUAL");

        assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 10000));
        assertEquals("Service Mode On!!  Logged off.", Device.top().getIntent().getStringExtra("logoff_message"));
    }

    @Test
    public void lostCommunicationShowsTheIndicatorUntilTheControllerAnswers() throws Exception {
        HomeActivity home = connectLocal();
        // the toolbar menu is rebuilt on the next frame after the dashboard resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // what ConnectionStatus posts when the controller stops answering, then answers again
        BusProvider.getUInstance().post(new NotificationMessageEvent(ConnectionStatus.CONNECTION_LOST_MESSAGE, ConnectionStatus.CONNECTION_LOST_MESSAGE));
        Device.run(200);
        assertTrue(home.toolbarMenu.findItem(R.id.action_lost_communication).isVisible());
        // This warning is an AppCompat AlertDialog, unlike the firmware prompt, so it is fetched
        // through ShadowDialog and cast to the support class.
        android.support.v7.app.AlertDialog warning = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Wait", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BusProvider.getUInstance().post(new NotificationMessageEvent(ConnectionStatus.CONNECTION_GOOD_MESSAGE, ConnectionStatus.CONNECTION_GOOD_MESSAGE));
        Device.run(200);
        assertFalse(home.toolbarMenu.findItem(R.id.action_lost_communication).isVisible());
        // After the good message the indicator is hidden again, and the dashboard is still on top;
        // dismissing with Wait did not navigate away.
        assertTrue(Device.top() instanceof HomeActivity);
    }

    @Test
    public void backLeavesTheControllerAndConnectingAgainKeepsScreensRefreshing() throws Exception {
        connectLocal();
        Device.back();
        // Back is expected both to return to ConnectionsActivity and to close the app's connection
        // on the controller server.
        assertTrue(Device.runUntil(() -> Device.top() instanceof ConnectionsActivity
                && Hosts.getControllerServer().getConnections().isEmpty(), 10000));

        clickConnect("Home");
        // Connecting again may raise an alert dialog first. When one is showing, its negative
        // button dismisses it before the dashboard is awaited.
        assertTrue(Device.runUntil(() -> Device.top() instanceof HomeActivity || ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        if (ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        assertTrue(Device.runUntil(() -> Device.top() instanceof HomeActivity && rows().contains("Schedules|1|1 Active|"), 20000));

        // the schedules screen follows the controller through the database's change notices
        ListView list = (ListView) Device.top().findViewById(android.R.id.list);
        // Position 5 is the Schedules row, the sixth after Pool, Features, Lights, Chemistry and
        // Pumps. The view, position and id are passed as performItemClick expects.
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertTrue(Device.runUntil(() -> Device.top() instanceof SchedulesActivity, 5000));
        // The action bar title is taken before a schedule is created. The test only needs it to
        // change afterwards, not to reach a particular value.
        String before = String.valueOf(((SchedulesActivity) Device.top()).getSupportActionBar().getTitle());
        // CREATEOBJECT adds a schedule directly on the controller, and the empty callback discards
        // its reply.
        controller().handle("{\"command\":\"CREATEOBJECT\",\"messageID\":\"t\",\"objectList\":[{\"objtyp\":\"SCHED\",\"params\":{\"SNAME\":\"Spa\",\"CIRCUIT\":\"C0001\","
                + "\"STATUS\":\"ON\",\"DAY\":\"AU\",\"START\":\"ABSTIM\",\"TIME\":\"17,00,00\",\"STOP\":\"ABSTIM\",\"TIMOUT\":\"19,00,00\",\"VACFLO\":\"OFF\"}}]}", text -> { });
        // The failure message is the title as it read before the schedule was created.
        assertTrue(before, Device.runUntil(() -> !before.equals(String.valueOf(((SchedulesActivity) Device.top()).getSupportActionBar().getTitle())), 15000));
    }

    private static Controller controller() {
        // This returns the controller held by the controller server in Hosts; every helper that
        // reads or writes controller params goes through it.
        return Hosts.getControllerServer().getController();
    }

    /** Sets a param of the controller stand-in as another app would; it notifies every app. */
    private static void change(Controller controller, String objnam, String param, String value) {
        // The command is built for one object and one param, for example objnam C0002 with params
        // {"STATUS":"ON"}. The arguments are pasted into the JSON as they are, so they must not
        // contain quotes.
        controller.handle("{\"command\":\"SETPARAMLIST\",\"messageID\":\"t\",\"objectList\":[{\"objnam\":\""
                + objnam + "\",\"params\":{\"" + param + "\":\"" + value + "\"}}]}", text -> { });
    }

    /** The controller raises a status message: it is added, and its alerts object tells the apps. */
    private static void raiseStatusMessage(String objnam, String text, String mode) {
        // The fixed fields are parsed from a literal and the caller's text and mode are added
        // through Gson, so quotes or colons in the text are escaped correctly.
        JsonObject params = JsonParser.parseString("{\"OBJTYP\":\"STATUS\",\"SHOMNU\":\"ON\",\"TIME\":\"1700007200\"}").getAsJsonObject();
        params.addProperty("SNAME", text);
        params.addProperty("MODE", mode);
        // The message object is put into the controller first; only then does the BADGE change go
        // out as a notice, so the app finds the new message when it reacts.
        controller().override(objnam, params);
        change(controller(), "_57A7", "BADGE", "3");
    }

    private static String param(Controller controller, String objnam, String param) {
        // The reply comes back through a callback into a one-element array, because a lambda
        // cannot assign a local variable. Reading reply[0] right after handle requires that handle
        // calls back before it returns.
        String[] reply = new String[1];
        controller.handle("{\"command\":\"GETPARAMLIST\",\"messageID\":\"t\",\"objectList\":[{\"objnam\":\"" + objnam
                + "\",\"keys\":[\"" + param + "\"]}]}", text -> reply[0] = text);
        JsonObject params = JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonArray("objectList")
                .get(0).getAsJsonObject().getAsJsonObject("params");
        // A param missing from the reply gives "" rather than an exception, so waits such as
        // equals("OFF") keep polling instead of failing.
        return params.has(param) ? params.get(param).getAsString() : "";
    }

    private static ShowNotificationDialogFragment popUp(String objnam) {
        // The top activity must be an AppCompatActivity, otherwise the cast throws. A missing
        // fragment gives null.
        return (ShowNotificationDialogFragment) ((android.support.v7.app.AppCompatActivity) Device.top())
                .getSupportFragmentManager().findFragmentByTag("notification_" + objnam);
    }

    private static String shadowText(AlertDialog dialog) {
        // String.valueOf turns a null message into the text "null", so startsWith checks on the
        // result never throw.
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }

    /** Clicks the row of the top screen's list that shows the label. */
    private static void clickRow(String label) {
        // The row is awaited first because the next screen's list may not be filled yet; the
        // failure message is the label.
        assertTrue(label, Device.runUntil(() -> row(Device.top().getWindow().getDecorView(), label) != null, 10000));
        row(Device.top().getWindow().getDecorView(), label).performClick();
        Device.run(300);
    }

    private static View row(View view, String label) {
        // contentEquals compares against the CharSequence of the TextView, so styled text matches
        // by its characters.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            View row = view;
            // The loop climbs from the matching text to the ancestor that is a direct child of a
            // RecyclerView, which is the view that takes row clicks.
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            // A match outside any RecyclerView, such as a toolbar title, yields null. The
            // depth-first search then goes on through the remaining children.
            return row.getParent() instanceof android.support.v7.widget.RecyclerView ? row : null;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, so the first matching row in layout order is
            // returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String description(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row, so a message can be
        // read even when its row is not on screen.
        return text(list.getAdapter().getView(position, null, list), R.id.textView_notification_description);
    }

    private static String text(int id) {
        return text(Device.top().getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each dashboard row as "title|top value|bottom left|bottom right", one a line. */
    private static String rows() {
        ListView list = (ListView) Device.top().findViewById(android.R.id.list);
        // An empty string is returned while the top activity has no android.R.id.list, for example
        // during a screen change. Conditions that look for a row then simply stay false.
        if (list == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, not read from the ListView's children, so rows
            // scrolled off screen are included. A row comes out as, for example, "Pumps|2|2
            // Total|".
            View row = list.getAdapter().getView(i, null, list);
            out.append(text(row, R.id.row_title)).append('|').append(text(row, R.id.top_row_value)).append('|')
                    .append(text(row, R.id.bottom_row_left_label)).append('|').append(text(row, R.id.bottom_row_right_label)).append('\n');
        }
        return out.toString();
    }
}
