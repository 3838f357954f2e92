/*
 * Lists the home features and the circuit groups as two lists of generic circuit controls, each
 * with a count in its header. refreshView clears both lists and rebuilds them from the database.
 * It runs once at construction and again, on the UI thread, whenever an event bus event concerns a
 * CIRCUIT. Bus registration follows the window: it is dropped on detach and restored on re-attach.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.bus.events.ParamListChangeEvent;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TabFeaturesView extends TabView {
    private ViewGroup container;

    private LinearLayout features_ListContainer;
    private LinearLayout circuitGroup_listContainer;

    private TextView features_header;
    private TextView circuitGroup_header;

    private LinearLayout.LayoutParams margins;

    /**
     * Keeps onAttachedToWindow from registering a second time after the constructor has already
     * registered.
     */
    private boolean busRegistered;

    private Security security = new Security(getContext());

    public TabFeaturesView(Context context)
    {
        super(context);
    }

    public TabFeaturesView(final Context context, final ViewGroup container)
    {
        super(context);
        this.container = container;
        // Registered for bus events here and on re-attach, and unregistered in onDetachedFromWindow.
        BusProvider.getUInstance().register(this);
        busRegistered = true;
        initLayout();
    }

    private void initLayout() {
        ScrollView v = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.tab_features, container, false);
        features_ListContainer = (LinearLayout) v.findViewById(R.id.features_list_container);
        circuitGroup_listContainer = (LinearLayout) v.findViewById(R.id.circuit_group_list_container);
        features_header = (TextView) v.findViewById(R.id.features_list_header);
        circuitGroup_header = (TextView) v.findViewById(R.id.circuit_group_list_header);
        addView(v);
        refreshView();
    }

    /**
     * Left empty; this tab refreshes only when built and on circuit events.
     */
    @Override
    public void updateView() {}

    /**
     * Refreshes if any entity in the event resolves to a locally stored entity of type CIRCUIT;
     * entities not in the database are ignored.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event)
    {
        try {
            boolean circuitUpdated = false;
            for(Entity entity : event.entities) {
                Entity localEntity = getDB().getEntity(entity.getObjectName());
                if (localEntity != null) {
                    if (localEntity.getObjectType().equals("CIRCUIT")) {
                        circuitUpdated = true;
                    }
                }
            }

            // Bus events may arrive off the main thread, and views must be rebuilt on the UI
            // thread.
            if (circuitUpdated && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                        refreshView();
                });
            }

        }
        catch (Exception ex)
        {

        }

    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event)
    {
        try {

            Entity entity = event.entity;

            if (entity.getObjectType().equals("CIRCUIT") && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    refreshView();
                });
            }
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check skips views made with the context-only constructor, which never build
        // their lists.
        if (!busRegistered && features_ListContainer != null) {
            BusProvider.getUInstance().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getUInstance().unregister(this);
        busRegistered = false;
    }

    /**
     * For example, three features give the header "Features (3)" and three items. Each item is
     * inflated with no parent, so its LinearLayout params are set by hand, and the margins are in
     * pixels.
     */
    private void addAllFeatures(List<Entity> entities) {
        features_header.setText("Features ("+Integer.toString(entities.size())+")");
        for(Entity entity : entities) {
            RelativeLayout container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
            ControlGenericCircuit featureItem = new ControlGenericCircuit(getContext(), "STATUS");

            // Without features access each item is still listed but disabled.
            if(!security.hasFeaturesAccess()) {
                featureItem.setEnabled(false);
            }

            featureItem.setEntity(entity);
            container.addView(featureItem);
            LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            margins.setMargins(4, 8, 8, 4);
            container.setLayoutParams(margins);
            features_ListContainer.addView(container);
        }
    }

    private void addAllCircuitGroups(List<Entity> entities) {
        circuitGroup_header.setText("Circuit Groups ("+Integer.toString(entities.size())+")");
        for(Entity entity : entities) {
            RelativeLayout container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
            ControlGenericCircuit featureItem = new ControlGenericCircuit(getContext(), "STATUS");

            if(!security.hasFeaturesAccess()) {
                featureItem.setEnabled(false);
            }

            featureItem.setEntity(entity);
            container.addView(featureItem);
            LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            margins.setMargins(4, 8, 8, 4);
            container.setLayoutParams(margins);
            circuitGroup_listContainer.addView(container);
        }
    }

    /**
     * Clearing first keeps repeated refreshes from stacking duplicate rows. Circuit groups are the
     * circuits whose subtype is CIRCGRP.
     */
    private void refreshView(){
        features_ListContainer.removeAllViews();
        List<Entity> features = new ArrayList<>();
        features.addAll(getDB().getAllFeaturesHome());
        addAllFeatures(features);

        circuitGroup_listContainer.removeAllViews();
        List<Entity> allCircuits = getDB().getListOfAllCircuits();
        List<Entity> listCircuitGroups = new ArrayList<>();
        for(Entity circuit : allCircuits){
            if(circuit.getSubType().equals("CIRCGRP")){
                listCircuitGroups.add(circuit);
            }
        }
        addAllCircuitGroups(listCircuitGroups);
    }
}
