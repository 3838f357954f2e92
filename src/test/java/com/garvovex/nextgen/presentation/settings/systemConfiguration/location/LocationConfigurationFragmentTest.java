/*
 * Tests the location part of the general settings screen. The address, time zone and daylight
 * saving fields are shown and changed, and coordinates are filled from the device's position.
 * Saved values are read back from the controller objects _5451 and _C10C after Device.pass(3000).
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.GeneralSettingsTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;

import stubs.hosts.Device;

public class LocationConfigurationFragmentTest extends GeneralSettingsTestBase {

    /**
     * The address saves to _5451 ADDRESS. Time zone position 7 saves TIMZON -5 on both _C10C and
     * _5451. Tapping the container of the ticked daylight saving box sends DLSTIM OFF.
     */
    @Test
    public void showsAndChangesAddressTimeZoneAndDaylightSaving() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        EditText address = screen.findViewById(R.id.address);
        Spinner zone = screen.findViewById(R.id.timezone_spinner);
        assertEquals("12 Lakeview Drive", address.getText().toString());
        assertEquals("CST", zone.getSelectedItem());
        assertTrue(((CheckBox) screen.findViewById(R.id.dts_checkbox)).isChecked());

        address.setText("1 Harbor Road");
        // The address is expected to be saved only once focus moves on to the city field.
        leave(address, screen.findViewById(R.id.city));
        zone.setSelection(7);
        screen.findViewById(R.id.dts_container).performClick();
        Device.pass(3000);

        assertTrue(controllerSets("_5451", "ADDRESS", "1 Harbor Road"));
        assertTrue(controllerSets("_C10C", "TIMZON", "-5"));
        assertEquals("-5", controllerParam("_5451", "TIMZON"));
        assertEquals("OFF", controllerParam("_C10C", "DLSTIM"));
    }

    // The user types a new address and, still in that field, picks a time zone: the save sends the address shown.
    @Test
    public void timeZoneSaveSendsTheAddressShown() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        Device.run(200);
        EditText address = screen.findViewById(R.id.address);

        // Focus stays in the address field, so the address typed can reach the controller only
        // with the time zone save. The CITY assertion checks that the other fields keep the values
        // shown.
        address.requestFocus();
        address.setText("1 Harbor Road");
        ((Spinner) screen.findViewById(R.id.timezone_spinner)).setSelection(7);
        Device.pass(3000);

        assertTrue(controllerSets("_5451", "TIMZON", "-5"));
        assertEquals("1 Harbor Road", controllerParam("_5451", "ADDRESS"));
        assertEquals("Springfield", controllerParam("_5451", "CITY"));
    }

    @Test
    public void fetchFillsLatitudeAndLongitudeFromThePhonesPosition() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        // The permission is granted before the tap so the fetch can read a position.
        Device.grant(Manifest.permission.ACCESS_FINE_LOCATION);

        screen.findViewById(R.id.fetch_location).performClick();
        Device.run(300);
        // The position is delivered only after the tap, so the fetch has to wait for it.
        Device.locate(41.88, -87.63);

        TextView lat = screen.findViewById(R.id.lat);
        // The labels take their text from the position: latitude 41.88 shows as Latitude: 41.88,
        // and it saves as LOCY, while the longitude saves as LOCX.
        assertTrue(Device.runUntil(() -> lat.getText().toString().equals("Latitude: 41.88"), 5000));
        assertEquals("Longitude: -87.63", ((TextView) screen.findViewById(R.id.lon)).getText().toString());
        Device.pass(3000);
        assertTrue(controllerSets("_C10C", "LOCY", "41.88"));
        assertEquals("-87.63", controllerParam("_C10C", "LOCX"));
    }
}
