/*
 * Exercises the Advanced Settings tab of general settings: clock format and source, the time
 * picker, three on/off rows and sensor calibration. Each test opens the screen, clicks views as a
 * user would, and checks what reached the controller with controllerSets, controllerParam and
 * liveParam from the base class, which look up params of controller objects by object name and
 * key.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.advancedSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.GeneralSettingsTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.hosts.Device;

public class AdvancedSettingsConfigurationFragmentTest extends GeneralSettingsTestBase {

    @Test
    public void setsTheClockItsFormatAndSource() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        TextView time = screen.findViewById(R.id.time);
        // Before 24-hour mode is chosen the time reads in 12-hour form, ending in the "M" of AM or
        // PM.
        assertTrue(time.getText().toString().endsWith("M"));

        // Format and source live on different objects: radio_24 writes CLK24A=HR24 on _C10C, and
        // radio_manual writes SOURCE=LOCAL on _C105.
        screen.findViewById(R.id.radio_24).performClick();
        assertTrue(controllerSets("_C10C", "CLK24A", "HR24"));
        screen.findViewById(R.id.radio_manual).performClick();
        assertTrue(controllerSets("_C105", "SOURCE", "LOCAL"));

        time.performClick();
        // Robolectric's ShadowDialog returns the dialog the tap just opened; updateTime followed
        // by the positive button stands for the user picking 21:07.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // MIN on _C10C is checked by prefix only, hour and minute as "21,07,", and the rest is not
        // asserted. With 24-hour mode set above, the field reads "21:07" and not a PM form.
        assertTrue(Device.runUntil(() -> liveParam("_C10C", "MIN").startsWith("21,07,"), 10000));
        assertEquals("21:07", time.getText().toString());
    }

    @Test
    public void priorityManualHeatAndAlertsReachTheirObjects() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();

        // Device.run(100) after each click lets the device process that click before the next row
        // is clicked.
        for (int row : new int[]{R.id.priority_container, R.id.manual_heat_container, R.id.alerts_container}) {
            screen.findViewById(row).performClick();
            Device.run(100);
        }

        // Each row writes one ON/OFF param on its own object; alerts_container sets SHOMNU OFF on
        // _57A7, the object whose BADGE drives the toolbar badge in the tab activity test.
        assertTrue(controllerSets("_CFEA", "MANOVR", "ON"));
        assertTrue(controllerSets("_5451", "MANHT", "ON"));
        assertTrue(controllerSets("_57A7", "SHOMNU", "OFF"));
    }

    @Test
    public void calibratingASensorMovesItsReading() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        // Finds the Air Sensor label inside the recycler and steps up to its parent, the row that
        // holds the stepper.
        View air = (View) withText(screen.findViewById(R.id.recycler_view), "Air Sensor").getParent();

        View plus = air.findViewById(R.id.plus_button);
        // The plus button is pressed with raw touch events, ACTION_DOWN at event time 0 and
        // ACTION_UP at 10, not with performClick.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));

        // One step up sets CALIB to 1 on _A135 and its PROBE reads 79, while SSW11 keeps CALIB 0,
        // so only this sensor moves.
        assertTrue(controllerSets("_A135", "CALIB", "1"));
        assertEquals("79", controllerParam("_A135", "PROBE"));
        assertEquals("0", controllerParam("SSW11", "CALIB"));
        Device.run(2000);
        // After 2000 of device time the row shows the new reading with its unit, "79F".
        assertEquals("79F", ((TextView) air.findViewById(R.id.text_view)).getText().toString());
    }
}
