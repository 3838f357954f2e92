/*
 * Shows the vacation schedules held in the local database and keeps them current: the list is
 * filled from the database at creation, on resume and whenever dataSetObserver fires. A request
 * for fresh schedules goes to BackgroundService at creation and on each swipe-to-refresh, and the
 * answer reaches the screen only through the database observer. Both a row tap and the add button
 * go through openConfiguration, which checks the vacation permission first. The observer and the
 * event-bus registration are active only between onResume and onPause, where logoff events are
 * also handled.
 */
package com.garvovex.nextgen.presentation.settings.vacation;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.base.BaseActivity;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.schedules.SchedulesAdapterBinder;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.RequestBuilder;
import com.garvovex.nextgen.util.DefaultItemDecorator;
import com.garvovex.nextgen.util.FABItemDecorator;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

/**
 * Lists the vacation schedules (VACFLO on). A tap edits one and the add button creates one, both
 * in VacationConfigurationActivity, with the vacation permission.
 */
public class VacationActivity extends BaseActivity {

    /**
     * Created in setupList; every later setData call replaces its whole list with the database's
     * current vacation schedules.
     */
    private EntityConfigurationAdapter adapter;
    /**
     * Its refreshing indicator is turned off in dataSetObserver once the database reports a
     * change.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A short tap edits the tapped schedule by its object name; a long tap does nothing.
     */
    private EntityConfigurationAdapter.OnItemClickListener clickListener =
            new EntityConfigurationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Entity entity) {
                    openConfiguration(entity.getObjectName());
                }

                @Override
                public void onItemLongClick(Entity entity) {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide configuration_list, swipeRefreshLayout and fab, which setupList
        // looks up.
        setContentView(R.layout.activity_schedules);
        postCreate();
        getSupportActionBar().setTitle(getString(R.string.settings_vacation));
        setupList();
        // Runs after setupList, so the cached schedules are already showing while the request is
        // out.
        refreshData();
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.configuration_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EntityConfigurationAdapter(this, new SchedulesAdapterBinder(this), clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DefaultItemDecorator(this));
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, this));
        // Fills the list from what the database already holds, before any server answer arrives.
        adapter.setData(getDB().getVacationSchedules());
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
        // Passing null makes the editor open without an object name, which creates a new vacation
        // schedule.
        findViewById(R.id.fab).setOnClickListener(view -> openConfiguration(null));
    }

    /**
     * Asks for every schedule with the keys the list and the editor read (VACFLO included); the
     * list changes when the database notifies dataSetObserver.
     */
    private void refreshData() {
        // The command travels to BackgroundService as an intent extra under the
        // SEND_COMMAND_MESSAGE action; nothing is returned to this method.
        ObjectListMessage commandMessage = RequestBuilder.createScheduleRequest();
        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", commandMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    /**
     * Opens the vacation editor; a null object name creates a new vacation schedule.
     */
    private void openConfiguration(String objectName) {
        // The permission is checked on every open, for editing and for adding alike.
        if (new Security(this).hasVacationModeAccess()) {
            Intent intent = new Intent(this, VacationConfigurationActivity.class);
            // The extra is left out entirely for a new schedule rather than put as null.
            if (objectName != null) {
                intent.putExtra("com.garvovex.nextgen.extra.EXTRA_OBJECT_NAME", objectName);
            }
            startActivity(intent);
        } else {
            Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the vacation mode", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getMenuResId() {
        // This screen reuses the installation settings menu.
        return R.menu.menu_installation_settings;
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The adapter and the refresh layout are views, so the update is posted to the UI
            // thread.
            runOnUiThread(() -> {
                adapter.setData(getDB().getVacationSchedules());
                swipeRefreshLayout.setRefreshing(false);
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so database changes are applied only while the
        // screen is in front.
        getDB().registerObserver(dataSetObserver);
        // Reloads on every resume, which picks up changes made while paused, such as a schedule
        // saved in the editor.
        adapter.setData(getDB().getVacationSchedules());
        invalidateOptionsMenu();
        // Registers for bus events such as logoffEvent; unregistered again in onPause.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getDB().unregisterObserver(dataSetObserver);
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        // The logoff message is passed to handleLogoff from the base activity.
        handleLogoff(event.getMessage());
    }
}
