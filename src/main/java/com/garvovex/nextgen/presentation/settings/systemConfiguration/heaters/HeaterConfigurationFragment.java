/*
 * Lists the configured heaters and keeps them current by asking the panel for their parameters
 * through BackgroundService. The request is sent on creation and again on each refreshData call.
 * The list itself comes from getEntitiesFromDB through the base fragment. A long press deletes a
 * heater after confirmation, except for heaters marked STATIC. setMenuVisibility records whether
 * the page is showing, and onResume reloads data only in that case.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaters;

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

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class HeaterConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Holds the binder from the latest getAdapterBinder call so onDetach can notify it. onDetach
     * relies on that call having happened.
     */
    private HeaterDetailAdapterBinder adapterBinder;

    /**
     * Mirrors the last setMenuVisibility value and starts false.
     */
    boolean visible;


    public static HeaterConfigurationFragment newInstance() {
        HeaterConfigurationFragment fragment = new HeaterConfigurationFragment();
        return fragment;
    }

    public HeaterConfigurationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Sent before any view exists. The answer is not returned here but arrives through the
        // service.
        requestParamList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        return view;
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // A new binder is built on every call, and only the newest one is kept for onDetach.
        adapterBinder = new HeaterDetailAdapterBinder(getParentActivity(), this, this);
        return adapterBinder;
    }

    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final Entity entity) {

        }

        @Override
        public void onItemLongClick(final Entity entity) {

            // STATIC heaters show an error snackbar instead of the delete dialog.
            if (entity.getParamBool("STATIC", false)) {
                DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content), "Cannot delete this heater").show();
            } else {

                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.heater_remove_heater)
                        .setMessage(R.string.heater_remove_heater_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            // Deletion happens only after the user confirms with "Yes".
                            deleteEntity(entity);
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }
    };

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllHeatersNoGroupNoPref();
    }

    @Override
    public void refreshData() {
        requestParamList();
    }

    /**
     * Asks for the listed keys of every object matching OBJTYP=HEATER. The single request object
     * named "INCR" carries the key list, and the message is sent with the same service action the
     * rest of the app uses for commands.
     */
    private void requestParamList() {

        ObjectListMessage msg = new ObjectListMessage();
        msg.setCommand("GETPARAMLIST");
        String condition = "OBJTYP=HEATER";
        msg.setCondition(condition);

        List<String> keys = new ArrayList<String>();
        keys.add("START");
        keys.add("STOP");
        keys.add("BODY");
        keys.add("STATIC");
        keys.add("COMUART");
        keys.add("COOL");
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("SUBTYP");
        keys.add("DLY");
        keys.add("ACT");

        RequestObject obj = new RequestObject();
        obj.setObjectName("INCR");
        obj.getKeys().addAll(keys);
        msg.addToObjectList(obj);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", msg);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    public void onDetach() {
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Recorded so that onResume can skip reloading when this page is not the one shown.
        this.visible = visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the visible page, which avoids reloading pages that are off screen on
        // resume.
        if (visible) {
            updateData();
        }
    }
}
