/*
 * Shows the schedule list and lets the user open, create or delete a schedule. It also asks the
 * background service to fetch schedule parameters. onCreate fills the list from the DB's
 * non-vacation schedules and sends a GETPARAMLIST request. While the activity is resumed, a DB
 * observer reloads the list and the free-slot title whenever the DB reports a change, and the bus
 * delivers logoff events. Opening or creating a schedule starts ScheduleConfigurationActivity only
 * when Security grants schedules access, and deleting needs a confirmation first.
 */
package com.garvovex.nextgen.presentation.settings.schedules;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.model.sockets.MethodCommandMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.base.BaseActivity;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DefaultItemDecorator;
import com.garvovex.nextgen.util.FABItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class SchedulesActivity extends BaseActivity {

    /**
     * Created in setupList during onCreate; updateScheduleCount reads it, so it must exist before
     * onResume runs.
     */
    private EntityConfigurationAdapter adapter;

    private EntityConfigurationAdapter.OnItemClickListener clickListener =
            new EntityConfigurationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Entity entity) {

                    Security security = new Security(SchedulesActivity.this);

                    if(security.hasSchedulesAccess()) {
                        Intent intent = new Intent(SchedulesActivity.this, ScheduleConfigurationActivity.class);
                        // An existing schedule is opened by its object name in this extra; the
                        // create path from the add button passes no extra.
                        intent.putExtra("com.garvovex.nextgen.extra.EXTRA_OBJECT_NAME", entity.getObjectName());
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG).show();
                    }


                }

                @Override
                public void onItemLongClick(final Entity entity) {
                    // Deletion runs only on "Yes"; "No" has no listener and only closes the
                    // dialog.
                    new AlertDialog.Builder(SchedulesActivity.this)
                            .setTitle(R.string.schedule_remove_schedule)
                            .setMessage(R.string.schedule_remove_schedule_confirmation)
                            .setPositiveButton("Yes", (dialog, which) -> {
                                deleteEntity(entity);
                            })
                            .setNegativeButton("No", null)
                            .show();

                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules);
        postCreate();
        // updateScheduleCount replaces this title with the free-slot title once onResume runs.
        getSupportActionBar().setTitle(getString(R.string.schedules));
        setupList();
        refreshData();
    }

    private void setupList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.configuration_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EntityConfigurationAdapter(this, new SchedulesAdapterBinder(this), clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DefaultItemDecorator(this));
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, this));
        // The first fill uses the DB's current non-vacation schedules, before refreshData sends
        // its request.
        List<Entity> schedules = getDB().getNonVacationSchedules();
        adapter.setData(schedules);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull to refresh only sends the request. dataSetObserver turns the spinner off when the
        // DB next reports a change, so it keeps spinning until then.
        this.swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    private void refreshData() {

        // Builds one GETPARAMLIST request that covers every object matching OBJTYP=SCHED. It uses
        // the object name "ALL" and the keys listed below, then hands the request to
        // BackgroundService to send. No reply is read here; the screen changes only through
        // dataSetObserver.
        ObjectListMessage<RequestObject> objectList = new ObjectListMessage<RequestObject>();
        objectList.setCommand("GETPARAMLIST");
        objectList.setCondition("OBJTYP=SCHED");

        // Only these keys are requested; a schedule parameter not named here is not asked for by
        // this request.
        List<String> scheduleParamList = new ArrayList<String>();
        scheduleParamList.add("OBJNAM");
        scheduleParamList.add("OBJTYP");
        scheduleParamList.add("LISTORD");
        scheduleParamList.add("SUBTYP");
        scheduleParamList.add("CIRCUIT");
        scheduleParamList.add("TIME");
        scheduleParamList.add("TIMOUT");
        scheduleParamList.add("STATUS");
        scheduleParamList.add("ACT");
        scheduleParamList.add("SINGLE");
        scheduleParamList.add("DNTSTP");
        scheduleParamList.add("DAY");
        scheduleParamList.add("VACFLO");
        scheduleParamList.add("HEATER");
        scheduleParamList.add("COOLING");
        scheduleParamList.add("LOTMP");
        scheduleParamList.add("SMTSRT");
        scheduleParamList.add("SNAME");
        scheduleParamList.add("START");
        scheduleParamList.add("STOP");
        scheduleParamList.add("GROUP");

        RequestObject request = new RequestObject();
        request.setObjectName("ALL");
        request.getKeys().addAll(scheduleParamList);
        objectList.addToObjectList(request);

        Intent intentMsg = new Intent(this, BackgroundService.class);
        intentMsg.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectList);
        intentMsg.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");

        startService(intentMsg);
    }


    /**
     * The entity is removed from the local DB before the DELETEOBJECT command is handed to the
     * service, so the local copy is gone whatever the outcome of the remote delete.
     */
    public void deleteEntity(Entity entity) {
        MethodCommandMessage methodCommandMessage = new MethodCommandMessage();
        methodCommandMessage.setCommand("SETCOMMAND");
        methodCommandMessage.setMethod("DELETEOBJECT");
        // The command's only argument is the schedule's object name.
        methodCommandMessage.setArguments(Collections.singletonList(entity.getObjectName()));
        getDB().removeEntity(entity);
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", methodCommandMessage);
        startService(intent);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_installation_settings;
    }

    /**
     * Registered in onResume and removed in onPause. onResume does not reload the adapter, so DB
     * changes made while paused show only after the next change notification.
     */
    protected DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {

            if(adapter != null) {
                try {
                    // The adapter reset and the title update go through runOnUiThread, so they run
                    // on the UI thread whichever thread calls onChanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reloads only non-vacation schedules, the same set that setupList
                            // shows.
                            adapter.setData(getDB().getNonVacationSchedules());
                            updateScheduleCount();
                        }
                    });
                }
                catch(Exception e)
                {

                }
            }
            if(swipeRefreshLayout != null) {
                // Posted to the layout so the spinner is stopped on the UI thread; it is cleared
                // on every change, whether or not a refresh was started.
                swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }
    };


    @Override
    public void onResume()
    {
        super.onResume();
        getDB().registerObserver(dataSetObserver);
        invalidateOptionsMenu();
        BusProvider.getUInstance().register(this);
        updateScheduleCount();

    }

    /**
     * Allows 100 schedules. With 97 rows the title reads "Schedules - 3 free" and the add button
     * is shown. At 100 or more rows the title reads "All Schedules Used" and the button is hidden.
     * The click listener is set again on each call and replaces the previous one.
     */
    private void updateScheduleCount() {
        {

            // Counts the adapter's rows, which hold only non-vacation schedules, so vacation
            // schedules do not use up the free slots shown here.
            int objects = adapter.getItemCount();
            if (objects < 100) {
                getSupportActionBar().setTitle("Schedules - " + Integer.toString(100 - objects) + " free");
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Security security = new Security(SchedulesActivity.this);

                        if(security.hasSchedulesAccess()) {
                            startActivity(new Intent(SchedulesActivity.this, ScheduleConfigurationActivity.class));
                        }
                        else
                        {
                            Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG).show();

                        }

                    }
                });
            } else {
                getSupportActionBar().setTitle("All Schedules Used");
                findViewById(R.id.fab).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Matches the registration in onResume, so no reload runs while the activity is not in
        // front.
        getDB().unregisterObserver(dataSetObserver);
        try
        {
            // Any exception from unregistering is caught, so onPause always completes.
            BusProvider.getUInstance().unregister(this);
        }
        catch(Exception e)
        {

        }
    }



    /**
     * Delivered by the bus only while this activity is registered, between onResume and onPause;
     * the message goes to handleLogoff.
     */
    @Subscribe
    public void logoffEvent(LogoffMessageEvent event)
    {
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }
}
