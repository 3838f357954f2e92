/*
 * Builds two lists of rows, one for lights and one for light groups, straight from the local
 * database. refreshView always empties both containers and inflates fresh rows, so it can run any
 * number of times. It runs when the view is built and on each attach, and again on bus events that
 * touch a circuit; the bus registration lasts from attach to detach. Rows whose switch is disabled
 * still open the details screen when tapped.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.bus.events.ParamListChangeEvent;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.presentation.tabs.LightDetailsActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lights tab: the lights and the light groups, each with an on/off switch. Tapping a row opens
 * LightDetailsActivity for its colour mode, dimmer and group sequences.
 */
public class TabLightsView extends TabView {
    /**
     * Used only as the parent when inflating the layout, so its layout parameters apply without
     * attaching to it.
     */
    private ViewGroup container;

    private LinearLayout lightsListContainer;
    private LinearLayout lightGroupsListContainer;
    private TextView lightsHeader;
    private TextView lightGroupsHeader;

    /**
     * Created once with the view and read again for each row built, to decide whether its switch
     * is enabled.
     */
    private Security security = new Security(getContext());

    public TabLightsView(final Context context, final ViewGroup container) {
        super(context);
        this.container = container;
        initLayout();
    }

    private void initLayout() {
        // Inflated with attachToRoot false and then added to this view by addView below.
        ScrollView v = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.tab_lights, container, false);
        lightsListContainer = (LinearLayout) v.findViewById(R.id.lights_list_container);
        lightGroupsListContainer = (LinearLayout) v.findViewById(R.id.light_groups_list_container);
        lightsHeader = (TextView) v.findViewById(R.id.lights_list_header);
        lightGroupsHeader = (TextView) v.findViewById(R.id.light_groups_list_header);
        addView(v);
        // Fills the lists at construction; onAttachedToWindow fills them again.
        refreshView();
    }

    @Override
    public void updateView() {}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus events reach this view only while it is attached, since it unregisters on detach.
        BusProvider.getUInstance().register(this);
        // Picks up any change made while the view was detached.
        refreshView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getUInstance().unregister(this);
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        try {
            boolean circuitUpdated = false;
            // The type is read from the local copy in the database, not from the incoming entity;
            // an entity not in the database is skipped. One circuit among several notified
            // entities is enough for a single refresh.
            for (Entity entity : event.entities) {
                Entity localEntity = getDB().getEntity(entity.getObjectName());
                if (localEntity != null && "CIRCUIT".equals(localEntity.getObjectType())) {
                    circuitUpdated = true;
                }
            }
            // refreshView touches views, so it is posted to the UI thread; with no activity the
            // event is dropped.
            if (circuitUpdated && getActivity() != null) {
                getActivity().runOnUiThread(this::refreshView);
            }
        } catch (Exception ex) {
            // Errors are logged and not rethrown.
            Timber.e(ex, "TabLightsView - onNotifyListEvent");
        }
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {
        try {
            // Unlike onNotifyListEvent, this checks the type on the event's own entity.
            if ("CIRCUIT".equals(event.entity.getObjectType()) && getActivity() != null) {
                getActivity().runOnUiThread(this::refreshView);
            }
        } catch (Exception ex) {
            Timber.e(ex, "TabLightsView - onParamListChangeEvent");
        }
    }

    private void refreshView() {
        List<Entity> lights = getDB().getAllLights();
        List<Entity> lightGroups = getDB().getAllLightGroups();
        // A null list from the database is treated as empty, so the header shows a count of 0.
        addAll(lightsListContainer, lightsHeader, "Lights", lights != null ? lights : new ArrayList<>());
        addAll(lightGroupsListContainer, lightGroupsHeader, "Light Groups", lightGroups != null ? lightGroups : new ArrayList<>());
    }

    private void addAll(LinearLayout listContainer, TextView header, String title, List<Entity> entities) {
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        listContainer.removeAllViews();
        // For example, three lights give the header "Lights (3)".
        header.setText(title + " (" + entities.size() + ")");
        for (Entity entity : entities) {
            RelativeLayout row = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
            ControlGenericCircuit lightItem = new ControlGenericCircuit(getContext(), "STATUS");
            // Without lights access only the switch is disabled; the row's click listener below is
            // set either way.
            if (!security.hasLightsAccess()) {
                lightItem.setEnabled(false);
            }
            lightItem.setEntity(entity);
            row.addView(lightItem);
            row.setOnClickListener(view -> openLightDetails(entity));
            LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These values are pixels: left 4, top 8, right 8, bottom 4.
            margins.setMargins(4, 8, 8, 4);
            row.setLayoutParams(margins);
            listContainer.addView(row);
        }
    }

    private void openLightDetails(Entity light) {
        Intent intent = new Intent(getContext(), LightDetailsActivity.class);
        // The light is passed as a Gson JSON string under CHOSEN_LIGHT, a snapshot taken at tap
        // time.
        intent.putExtra(LightDetailsActivity.CHOSEN_LIGHT, new Gson().toJson(light));
        getContext().startActivity(intent);
    }
}
