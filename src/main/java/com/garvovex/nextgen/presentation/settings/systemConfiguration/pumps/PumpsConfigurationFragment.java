/*
 * Pump list page of the system configuration screens. When its view is created, and again on each
 * refreshData call, it sends two GETPARAMLIST requests through BackgroundService: one for PUMP
 * objects and one for PMPCIRC objects. getEntitiesFromDB, getAdapterBinder and
 * getOnItemClickListener override BaseConfigurationFragment hooks. They supply the pumps read from
 * the local database, a new PumpDetailAdapterBinder and a listener whose handlers are empty.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.util.ArrayList;
import java.util.List;

public class PumpsConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Holds the last value passed to setMenuVisibility.
     */
    boolean visible;

    /**
     * Takes no arguments, so the fragment carries no argument bundle.
     */
    public static PumpsConfigurationFragment newInstance() {
        PumpsConfigurationFragment fragment = new PumpsConfigurationFragment();
        return fragment;
    }

    public PumpsConfigurationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this page is shown, as AddNewPumpActivity also
        // does.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Both requests go out each time the view is created, and refreshData repeats the same
        // pair in the same order.
        requestParamList();
        requestAffects();
        return view;
    }

    /**
     * Builds a GETPARAMLIST message limited by the condition OBJTYP=PUMP and asking for the listed
     * keys. These include COMUART, the param that AddNewPumpActivity assigns for some subtypes.
     */
    private void requestParamList() {
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("GETPARAMLIST");
        objectListMessage.setCondition("OBJTYP=PUMP");
        List<String> keyList = new ArrayList<>();
        keyList.add("OBJNAM");
        keyList.add("OBJTYP");
        keyList.add("NAME");
        keyList.add("SUBTYP");
        keyList.add("BOOST");
        keyList.add("CIRCUIT");
        keyList.add("SELECT");
        keyList.add("LISTORD");
        keyList.add("SPEED");
        keyList.add("SNAME");
        keyList.add("PRIMFLO");
        keyList.add("MIN");
        keyList.add("MAX");
        keyList.add("MINF");
        keyList.add("MAXF");
        keyList.add("PRIOR");
        keyList.add("SETTMP");
        keyList.add("SETTMPNC");
        keyList.add("PRIMTIM");
        keyList.add("SYSTIM");
        keyList.add("COMUART");
        keyList.add("STATIC");
        keyList.add("BODY");

        RequestObject requestObject = new RequestObject();
        // The object name here is INCR, whereas requestAffects uses ALL; both are sent as given.
        requestObject.setObjectName("INCR");
        requestObject.getKeys().addAll(keyList);
        objectListMessage.addToObjectList(requestObject);

        // Uses the same action and extra key as AddNewPumpActivity.createPump, so both paths reach
        // BackgroundService the same way.
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    /**
     * Same pattern for PMPCIRC objects, asking for their PARENT key along with the CIRCUIT, SPEED,
     * BOOST and SELECT keys.
     */
    private void requestAffects() {
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("GETPARAMLIST");
        objectListMessage.setCondition("OBJTYP=PMPCIRC");
        List<String> keyList = new ArrayList<>();
        keyList.add("OBJNAM");
        keyList.add("OBJTYP");
        keyList.add("PARENT");
        keyList.add("STATIC");
        keyList.add("LISTORD");
        keyList.add("CIRCUIT");
        keyList.add("SPEED");
        keyList.add("BOOST");
        keyList.add("SELECT");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(keyList);
        objectListMessage.addToObjectList(requestObject);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        // Reads only the local database, and no request is sent here.
        List<Entity> pumpEntities = getDB().getAllPumps();
        return pumpEntities;
    }

    @Override
    public void refreshData() {
        requestParamList();
        requestAffects();
    }

    /**
     * Both handlers are empty, so this listener reacts to neither a click nor a long click.
     */
    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity entity) {
        }
    };

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Builds a new binder on each call, passing this fragment twice along with the parent
        // activity.
        return new PumpDetailAdapterBinder(this, getParentActivity(), this);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The base call runs first, and then the flag is updated only when the value differs.
        super.setMenuVisibility(menuVisible);
        if (this.visible != menuVisible) {
            this.visible = menuVisible;
        }
    }
}
