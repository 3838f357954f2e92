/*
 * Shows circuit-group entities (circuits of subtype "CIRCGRP") read from the local database, and
 * lets a long press delete one after a Yes/No confirmation. Refreshing sends a GETPARAMLIST
 * request for every CIRCUIT object to BackgroundService through an intent. The `visible` flag
 * records the last menu-visibility value, and onResume uses it to decide whether to call
 * updateData. The binder created in getAdapterBinder is kept so that onDetach can notify it.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitGroups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class CircuitGroupConfigurationFragment extends BaseConfigurationFragment {
    private CircuitGroupDetailAdapterBinder adapterBinder;
    /**
     * Holds the last value passed to setMenuVisibility and is read by onResume; it is false until
     * setMenuVisibility is first called.
     */
    boolean visible;

    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {

        }

        @Override
        public void onItemLongClick(final Entity entity) {
            // Only the "Yes" button calls deleteEntity; "No" has a null listener, so the dialog
            // just closes and the entity is kept.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.circuit_features_remove_circuit)
                    .setMessage(R.string.circuit_features_remove_circuit_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> deleteEntity(entity))
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    public CircuitGroupConfigurationFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     */
    public static CircuitGroupConfigurationFragment newInstance() {
        CircuitGroupConfigurationFragment fragment = new CircuitGroupConfigurationFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden while this screen is shown.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);

        // These three fields are not declared in this class, so they are inherited from
        // BaseConfigurationFragment.
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        return view;
    }

    private void getParamList(){
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        // The condition limits the request to objects whose OBJTYP is CIRCUIT, which includes
        // subtypes other than CIRCGRP.
        message.setCondition("OBJTYP=CIRCUIT");

        // Lists the parameter names the request asks for on each matching object; there are
        // eleven.
        List<String> keys = new ArrayList<>();
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("OBJLIST");
        keys.add("FREEZE");
        keys.add("DNTSTP");
        keys.add("FEATR");
        keys.add("SUBTYP");
        keys.add("SHOMNU");
        keys.add("TIME");
        keys.add("CHILD");

        RequestObject requestObject = new RequestObject();
        // A single request object named "ALL" carries every key, rather than one request per
        // object.
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(keys);

        message.addToObjectList(requestObject);

        // The message is only handed to BackgroundService here; no response is read in this class.
        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {

        // Each call builds a new binder and replaces the field, so onDetach notifies the most
        // recently created one.
        adapterBinder = new CircuitGroupDetailAdapterBinder(this, getParentActivity(), this);

        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        // Returns only CIRCGRP circuits, even though getParamList requests all CIRCUIT objects.
        return getDB().getCircuitsBySubType("CIRCGRP");
    }

    @Override
    public void refreshData() {
        // Sends the request only and does not read the database.
        getParamList();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        this.visible = visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If setMenuVisibility(false) was the last call, neither the toast nor updateData runs on
        // resume.
        if (this.visible) {
            Toast.makeText(getContext(), "Please wait.  Requesting data", Toast.LENGTH_LONG).show();
            updateData();
        }
    }

    @Override
    public void onDetach() {
        // adapterBinder is assigned only in getAdapterBinder, so that method must have run before
        // detach; the binder is notified before the superclass detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }
}
