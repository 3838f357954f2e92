/*
 * Tests the owner details on the general settings screen. An edited name reaches _5451 NAME once
 * focus leaves the field, and the other fields such as PROPNAME keep their values. A field holding
 * only spaces shows the required-field error, and the controller value stays as it was.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.personalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.GeneralSettingsTestBase;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;

import org.junit.Test;

import stubs.hosts.Device;

public class PersonalInfoConfigurationFragmentTest extends GeneralSettingsTestBase {

    @Test
    public void showsAndChangesTheOwnerDetails() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        EditText owner = screen.findViewById(R.id.owner_name);
        assertEquals("Dana Morgan", owner.getText().toString());

        owner.setText("Robin Lee");
        leave(owner, screen.findViewById(R.id.owner_phone));
        Device.pass(3000);

        assertTrue(controllerSets("_5451", "NAME", "Robin Lee"));
        assertEquals("Lakeview House", controllerParam("_5451", "PROPNAME"));
    }

    /**
     * Two spaces count as blank. The field shows login_error_field_required, and PHONE still holds
     * 555-0142 after both waits.
     */
    @Test
    public void aBlankFieldIsRefused() throws Exception {
        SystemConfigurationTabActivity screen = openGeneralSettings();
        EditText phone = screen.findViewById(R.id.owner_phone);

        phone.setText("  ");
        leave(phone, screen.findViewById(R.id.owner_email));
        Device.pass(3000);
        Device.run(1000);

        assertEquals(screen.getString(R.string.login_error_field_required), phone.getError());
        assertEquals("555-0142", controllerParam("_5451", "PHONE"));
    }
}
