/*
 * Hosts the color list for one light, received as a JSON entity under CHOSEN_LIGHT, and titles the
 * screen with the light's name. When the fragment reports a picked color mode, it sends a
 * SETPARAMLIST message that sets the light's ACT to the mode's code and its STATUS to ON, then
 * closes. Cancel closes without sending.
 */
package com.garvovex.nextgen.presentation.tabs;

import android.os.Bundle;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.LightMode;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;

public class LightColorListActivity extends NextGenActivity implements LightColorListFragment.Callbacks {

    private Entity chosenLight;
    private LightColorListFragment colorListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_color_list);

        chosenLight = new Gson().fromJson(getIntent().getStringExtra(LightColorListFragment.CHOSEN_LIGHT), Entity.class);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and colorListFragment then stays null.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle(1);
            // The raw JSON string is passed on, so the fragment parses its own copy of the light.
            arguments.putString(LightColorListFragment.CHOSEN_LIGHT, getIntent().getStringExtra(LightColorListFragment.CHOSEN_LIGHT));
            colorListFragment = new LightColorListFragment();
            colorListFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, colorListFragment, "fragment_users_list")
                    .commit();
        }

        setTitle(chosenLight.getName());
    }

    @Override
    public void onItemSelected(LightMode lightMode) {
        if (chosenLight == null) return;

        //select light mode from list to send update
        Entity lightMessage = new Entity(chosenLight.getObjectName());
        // ACT and STATUS go in the same message, so choosing a color also switches the light on.
        lightMessage.setParam("ACT", lightMode.getCode());
        lightMessage.setParam("STATUS", "ON");

        ObjectListMessage<Entity> msg = new ObjectListMessage<>();
        msg.setCommand("SETPARAMLIST");
        msg.getObjectList().add(lightMessage);

        sendUpdate(msg);

        // The screen closes right after sending, without waiting for a reply.
        cancelActivity();
    }

    @Override
    public void cancelActivity() {
        finish();
    }
}
