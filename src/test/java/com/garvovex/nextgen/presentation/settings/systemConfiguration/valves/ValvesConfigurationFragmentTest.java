package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.ConfigurationListTestBase;

import org.junit.Test;

import java.util.Arrays;

import stubs.hosts.Device;

public class ValvesConfigurationFragmentTest extends ConfigurationListTestBase {

    @Test
    public void listsTheValves() throws Exception {
        RecyclerView list = openTab("Other equipment", "Valves");

        System.out.println("ROWS " + rows(list, Entity::getObjectName));
        for (String v : rows(list, Entity::getObjectName)) {
            View row = row(list, v);
            Spinner c = row.findViewById(R.id.circuit_spinner);
            System.out.println("ROW " + v + " " + ((EditText) row.findViewById(R.id.name)).getText() + " sel=" + c.getSelectedItem() + " en=" + c.isEnabled() + " count=" + c.getCount());
        }
    }
}
