/*
 * Screen for installation settings that asks BackgroundService to send a schedule request when it
 * is created. It listens on the UI bus for logoff events; registering in onResume and
 * unregistering in onPause limit delivery to while the screen is in the foreground.
 */
package com.garvovex.nextgen.presentation.settings;

import android.content.Intent;
import android.os.Bundle;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.presentation.base.BaseActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.RequestBuilder;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class InstallationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_settings);
        requestData();
        postCreate();
    }

    /**
     * Hands the message from RequestBuilder to BackgroundService as an extra, and the send-command
     * action tells the service what to do with it.
     */
    private void requestData() {
        ObjectListMessage commandMessage = RequestBuilder.createScheduleRequest();
        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", commandMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_installation_settings;
    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from unregistering is swallowed, so the pause always completes.
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    /**
     * Otto calls this for each LogoffMessageEvent posted while the screen is registered, and it
     * passes the event's message to handleLogoff.
     */
    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }
}
