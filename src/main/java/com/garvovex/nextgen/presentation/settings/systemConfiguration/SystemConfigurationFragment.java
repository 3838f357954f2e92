/*
 * Shows the list of configuration categories and, on each onCreateView, sends a batch of requests
 * to BackgroundService. The batch covers security, guest security, remotes and GETPARAMLIST
 * queries for pumps, pump circuits, heaters and permits. Each request goes out as its own
 * startService intent, and the fragment does not read any reply. Tapping a category starts
 * SystemConfigurationTabActivity with the category label. The requests go out again each time the
 * view is recreated.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.application.model.sockets.request.RequestQuery;
import com.garvovex.nextgen.application.model.sockets.request.WebSocketRequest;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.RequestBuilder;
import com.garvovex.nextgen.util.DefaultItemDecorator;

import java.util.ArrayList;
import java.util.List;

public class SystemConfigurationFragment extends Fragment
{
    public static final String NAME = SystemConfigurationFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_system_configuration, container, false);
        // The list is set up only if the view inflated, but the requests below go out either way.
        if(view != null)
        {
            setupList(view);
        }

        // Four independent groups of requests, sent in this order; none waits for another's reply.
        requestData();
        requestAffects();
        updateHeatersParams();
        updateRoles();

        return view;
    }

    /**
     * The first two requests come from RequestBuilder as command messages, the third is a remotes
     * query, and the fourth asks for pump parameters.
     */
    private void requestData(){
        WebSocketRequest request = RequestBuilder.buildRequestSecurity();

        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(intent);

        WebSocketRequest requestGuests = RequestBuilder.buildRequestGuestsSecurity();

        Intent intentGuests = new Intent(getActivity(), BackgroundService.class);
        intentGuests.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", requestGuests);
        intentGuests.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(intentGuests);

        RequestQuery query = RequestBuilder.createRemotesRequest();

        // The remotes query uses a different extra key and the action "SEND_REQUEST", not the
        // command-message action used elsewhere in this file.
        Intent intentQuery = new Intent(getActivity(), BackgroundService.class);
        intentQuery.putExtra("com.garvovex.nextgen.extra.REQUEST_QUERY", query);
        intentQuery.setAction("SEND_REQUEST");
        getActivity().startService(intentQuery);

        // Asks for the listed keys on objects whose type is PUMP; the request's object name here
        // is "INCR", where the other queries use "ALL".
        final ObjectListMessage request3 = new ObjectListMessage();
        request3.setCommand("GETPARAMLIST");

        request3.setCondition("OBJTYP=PUMP");

        final List<String> params = new ArrayList<>();
        params.add("SUBTYP");
        params.add("BOOST");
        params.add("CIRCUIT");
        params.add("SELECT");
        params.add("LISTORD");
        params.add("SPEED");
        params.add("SNAME");
        params.add("PRIMFLO");
        params.add("MIN");
        params.add("MAX");
        params.add("MAXF");
        params.add("MINF");
        params.add("PRIOR");
        params.add("SETTMP");
        params.add("SETTMPNC");
        params.add("PRIMTIM");
        params.add("SYSTIM");
        params.add("COMUART");
        params.add("STATIC");

        RequestObject object = new RequestObject();
        object.setObjectName("INCR");
        object.getKeys().addAll(params);

        request3.addToObjectList(object);

        Intent intent3 = new Intent(getActivity(), BackgroundService.class);
        intent3.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request3);
        intent3.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");

        getActivity().startService(intent3);
    }

    /**
     * GETPARAMLIST for objects of type PMPCIRC, taking their name, type, parent, circuit, speed
     * and selection fields.
     */
    private void requestAffects() {
        ObjectListMessage request2 = new ObjectListMessage();
        request2.setCommand("GETPARAMLIST");

        request2.setCondition("OBJTYP=PMPCIRC");

        List<String> params = new ArrayList<>();
        params.add("OBJNAM");
        params.add("OBJTYP");
        params.add("PARENT");
        params.add("STATIC");
        params.add("LISTORD");
        params.add("CIRCUIT");
        params.add("SPEED");
        params.add("BOOST");
        params.add("SELECT");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(params);

        request2.addToObjectList(object);

        Intent intent2 = new Intent(getActivity(), BackgroundService.class);
        intent2.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request2);

        intent2.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");

        getActivity().startService(intent2);
    }

    /**
     * GETPARAMLIST for every object of type HEATER with the listed keys, sent as one command
     * message.
     */
    private void updateHeatersParams(){
        final ObjectListMessage request = new ObjectListMessage();
        request.setCommand("GETPARAMLIST");

        request.setCondition("OBJTYP=HEATER");

        // list of params.
        final List<String> params = new ArrayList<>();
        params.add("START");
        params.add("STOP");
        params.add("BODY");
        params.add("STATIC");
        params.add("COMUART");
        params.add("COOL");
        params.add("HNAME");
        params.add("SNAME");
        params.add("OBJTYP");
        params.add("SUBTYP");
        params.add("DLY");
        params.add("ACT");

        // all the objects (wildcard, all equipment device)
        final RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(params);
        request.addToObjectList(object);

        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(intent);
    }

    /**
     * GETPARAMLIST for every object of type PERMIT, taking names, enable flag, password and menu
     * fields.
     */
    private void updateRoles(){
        final ObjectListMessage request = new ObjectListMessage();
        request.setCommand("GETPARAMLIST");

        request.setCondition("OBJTYP=PERMIT");

        // list of params.
        final List<String> params = new ArrayList<>();
        params.add("OBJNAM");
        params.add("OBJTYP");
        params.add("SNAME");
        params.add("ENABLE");
        params.add("PASSWRD");
        params.add("SHOMNU");

        // all the objects (wildcard, all equipment device)
        final RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(params);
        request.addToObjectList(object);

        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host activity is an AppCompatActivity; the title is set only when it has an
        // action bar.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(getString(R.string.system_configuration));
        }
    }

    /**
     * The click lambda captures the context from getContext and starts the tab activity with the
     * tapped label as its type.
     */
    private void setupList(View view){
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.configuration_list);
        final Context context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DefaultItemDecorator(context));

        SystemConfigurationAdapter adapter = new SystemConfigurationAdapter(context, type -> {
            startActivity(SystemConfigurationTabActivity.getStartIntent(context, type));
        });
        recyclerView.setAdapter(adapter);
    }
}
