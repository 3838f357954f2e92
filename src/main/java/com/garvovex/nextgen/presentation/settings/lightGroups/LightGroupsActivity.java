/*
 * Shows the light groups stored in the local database as a list and keeps it in step with that
 * database. onCreate builds the RecyclerView with a LightGroupsAdapterBinder, fills it from
 * getDB().getAllLightGroups() and then sends a GETPARAMLIST command to BackgroundService. Between
 * onResume and onPause the activity is registered both as a database observer, whose onChanged
 * reloads the list and stops the refresh spinner, and on the Otto bus for logoff events. A tap
 * hands the chosen entity to LightDetailsActivity as JSON.
 */
package com.garvovex.nextgen.presentation.settings.lightGroups;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.base.BaseActivity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.presentation.tabs.LightDetailsActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DefaultItemDecorator;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the light groups (CIRCGRP / LITSHO circuits). A tap opens the group in
 * LightDetailsActivity (mode, swim, set, sync); pull-to-refresh asks the controller for the
 * circuits again.
 */
public class LightGroupsActivity extends BaseActivity {

    /**
     * Created in onCreate before the first updateList call, which needs it; updateList replaces
     * its whole data set each time.
     */
    private EntityConfigurationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;

    /**
     * Only taps do anything; a long press is ignored.
     */
    private EntityConfigurationAdapter.OnItemClickListener clickListener =
            new EntityConfigurationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Entity entity) {
                    Intent intent = new Intent(LightGroupsActivity.this, LightDetailsActivity.class);
                    // The entity travels as a Gson JSON string, so LightDetailsActivity must parse
                    // it back and works on its own copy, not this instance.
                    intent.putExtra(LightDetailsActivity.CHOSEN_LIGHT, new Gson().toJson(entity));
                    startActivity(intent);
                }

                @Override
                public void onItemLongClick(Entity entity) {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_groups);
        postCreate();
        getSupportActionBar().setTitle(getString(R.string.settings_light_groups));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.configuration_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EntityConfigurationAdapter(this, new LightGroupsAdapterBinder(), clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DefaultItemDecorator(this));
        emptyView = (TextView) findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Only sends the request; the spinner is turned off in dataSetObserver when the database
        // reports a change.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
        // Cached groups are shown at once, then fresh values are asked for.
        updateList();
        refreshData();
    }

    private void updateList() {
        // A null result is shown as an empty list, which also makes the empty view visible.
        List<Entity> lightGroups = getDB().getAllLightGroups();
        adapter.setData(lightGroups != null ? lightGroups : new ArrayList<>());
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for every circuit with the keys the light group list and LightDetailsActivity read.
     */
    private void refreshData() {
        ObjectListMessage<RequestObject> message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=CIRCUIT");

        RequestObject request = new RequestObject();
        request.setObjectName("ALL");
        // The list rows read STATUS (and the name); the remaining keys are what
        // LightDetailsActivity reads, so a field added there needs its key here.
        String[] keys = {"OBJNAM", "OBJTYP", "SUBTYP", "SNAME", "HNAME", "STATUS", "SHOMNU", "LISTORD",
                "USE", "USAGE", "LIMIT", "SWIM", "SET", "SYNC", "OBJLIST"};
        for (String key : keys) {
            request.getKeys().add(key);
        }
        message.addToObjectList(request);

        Intent intent = new Intent(this, BackgroundService.class);
        // putExtra takes the message only as a Serializable or Parcelable, so ObjectListMessage
        // has to be one of these.
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_installation_settings;
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The database may notify from any thread, and views may only be changed on the UI
            // thread.
            runOnUiThread(() -> {
                updateList();
                swipeRefreshLayout.setRefreshing(false);
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Changes made while paused are not observed, so the list is reloaded here as well.
        getDB().registerObserver(dataSetObserver);
        updateList();
        invalidateOptionsMenu();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getDB().unregisterObserver(dataSetObserver);
        try {
            // Otto throws when unregistering an object that is not registered; any exception here
            // is dropped so onPause always completes.
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    /**
     * Otto delivers this only while the activity is registered, between onResume and onPause.
     */
    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }

    /**
     * One row per light group: its name, and whether it is on.
     */
    private static class LightGroupsAdapterBinder implements EntityAdapterBinder {

        @Override
        public RecyclerView.ViewHolder createHolder(int viewType, View itemView,
                                                    EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            return new EntityConfigurationHolder(itemView, onItemClickListener);
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, Entity data) {
            ((EntityConfigurationHolder) holder).bind(data);
            TextView text = (TextView) holder.itemView.findViewById(R.id.text);
            // Overwrites the text the holder set: a group named "Deck" with STATUS "ON" shows
            // "Deck (On)"; "OFF", empty or any other value shows just "Deck".
            text.setText(data.getName() + ("ON".equals(data.getParamString("STATUS")) ? " (On)" : ""));
        }

        @Override
        public int getLayoutResId() {
            // This layout must contain R.id.text, or the findViewById above returns null and bind
            // throws.
            return R.layout.item_system_configuration_item;
        }
    }
}
