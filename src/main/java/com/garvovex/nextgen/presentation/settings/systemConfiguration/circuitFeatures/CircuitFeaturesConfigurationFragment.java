/*
 * Lists the circuits that can be set up as features and keeps that list in step with the
 * controller. refreshData sends a GETPARAMLIST request through BackgroundService for every
 * circuit's name, type, feature and time fields. getEntitiesFromDB supplies the rows from the
 * local database, leaving out AUX circuits, circuit groups and circuits that have a body. A long
 * press asks for confirmation before deleteEntity removes the circuit. The adapter binder made in
 * getAdapterBinder is kept so that onDetach can release it.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitFeatures;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.circuits.CircuitAdapterBinder;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class CircuitFeaturesConfigurationFragment extends BaseConfigurationFragment {
    /**
     * Every row shares this listener through getOnItemClickListener. A plain tap does nothing;
     * only a long press acts.
     */
    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(Entity entity) {

        }

        @Override
        public void onItemLongClick(final Entity entity) {
            // Asks before removing, because the positive button calls deleteEntity directly. "No"
            // passes a null listener, so that button only closes the dialog.
            new AlertDialog.Builder(CircuitFeaturesConfigurationFragment.this.getContext())
                    .setTitle(R.string.circuit_features_remove_circuit)
                    .setMessage(R.string.circuit_features_remove_circuit_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> CircuitFeaturesConfigurationFragment.this.deleteEntity(entity))
                .setNegativeButton("No", null).show();
        }
    };
    private CircuitAdapterBinder adapterBinder;

    public static CircuitFeaturesConfigurationFragment newInstance() {
        return new CircuitFeaturesConfigurationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this list is shown.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);

        // These fields are declared in the base class. Their views come from the
        // heater-configuration layout, which this screen shares.
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        return view;
    }

    /**
     * Asks the controller, through BackgroundService, for the listed keys of every circuit: the
     * object name ALL is narrowed by the condition OBJTYP=CIRCUIT. Nothing in this class reads the
     * reply.
     */
    private void getParamList() {
        ObjectListMessage<RequestObject> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("GETPARAMLIST");
        objectListMessage.setCondition("OBJTYP=CIRCUIT");
        List<String> params = new ArrayList<>();
        params.add("HNAME");
        params.add("SNAME");
        params.add("OBJTYP");
        params.add("FREEZE");
        params.add("DNTSTP");
        params.add("FEATR");
        params.add("SUBTYP");
        params.add("TIME");
        params.add("BODY");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(params);
        objectListMessage.addToObjectList(requestObject);
        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }


    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Builds a new binder on each call and keeps only the latest one, which onDetach later
        // releases.
        return adapterBinder = new CircuitAdapterBinder(this, getContext(), true, this);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {

        List<Entity> entities = getDB().getAllCircuits();
        List<Entity> result = new ArrayList<>();

        // Skip AUX circuits, circuit groups and circuits with a body set
        for (Entity entity : entities) {
            if (entity.getParamString("HNAME").contains("AUX")
                    || entity.getParamString("SUBTYP").equals("CIRCGRP")
                    || !entity.getParamString("BODY").equals("00000")) {
                    continue;
            }
            result.add(entity);
        }

        return result;
    }

    @Override
    public void refreshData() {
        // A refresh asks the controller for new values instead of rereading the local database.
        getParamList();
    }

    @Override
    public void onDetach() {
        // Depends on getAdapterBinder having run first, because adapterBinder is assigned only
        // there. The binder is released before the base class detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }


    /**
     * Holds the last value passed to setMenuVisibility. onResume reloads only when it is true, so
     * a resumed fragment whose menu is hidden skips the reload.
     */
    boolean visible;
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        this.visible = visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visible) {
            updateData();
        }
    }
}
