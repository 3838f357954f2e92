/*
 * Hosts the system configuration layout and, while resumed, listens on the Otto bus for logoff
 * events, handing each event's message to handleLogoff.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import android.os.Bundle;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.presentation.base.BaseActivity;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class SystemConfigurationActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_configuration);

        postCreate();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        invalidateOptionsMenu();

        // Registered in onResume and unregistered in onPause, so logoff events are handled only
        // while this activity is in the foreground.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Otto throws when asked to unregister an object that is not registered; the exception is
        // swallowed so onPause still completes.
        try
        {
            BusProvider.getUInstance().unregister(this);
        }
        catch(Exception e)
        {
        }
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent sinkEvent)
    {
        // The event's message goes to the inherited handleLogoff.
        Timber.d("======= logoff event" + sinkEvent.toString());
        handleLogoff(sinkEvent.getMessage());
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_installation_settings;
    }
}
