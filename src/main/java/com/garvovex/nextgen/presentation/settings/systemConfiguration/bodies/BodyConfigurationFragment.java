/*
 * Lists body entities for configuration by giving the base fragment the views inflated here, a
 * binder, a click listener and a database source of bodies. refreshData asks BackgroundService to
 * fetch body parameters from the remote side as a GETPARAMLIST command carried in a service
 * intent.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.bodies;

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

public class BodyConfigurationFragment extends BaseConfigurationFragment{

    /**
     * Set only by getAdapterBinder; onDetach calls onDetachAction on it, so getAdapterBinder has
     * to run before the fragment detaches.
     */
    private BodyDetailAdapterBinder adapterBinder;

    /**
     * Both callbacks are empty, so tapping or long-pressing a body row has no effect on this
     * screen.
     */
    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {

        }

        @Override
        public void onItemLongClick(Entity entity) {

        }
    };

    public static BodyConfigurationFragment newInstance() {
        return new BodyConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden whenever this screen's window is shown.
        getParentActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View rootView = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        // These three fields are inherited from the base fragment, which works with them after
        // this method returns.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        return rootView;
    }

    /**
     * Builds one GETPARAMLIST request limited to BODY objects, with a single request object named
     * INCR carrying the eleven keys below, and hands it to BackgroundService; nothing here reads
     * the reply.
     */
    private void requestParamList() {
        ObjectListMessage<RequestObject> message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=BODY");

        List<String> keys = new ArrayList<>();
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("VOL");
        keys.add("SUBTYP");
        keys.add("MANUAL");
        keys.add("PRIM");
        keys.add("SEC");
        keys.add("ACT1");
        keys.add("ACT2");
        keys.add("ACT3");
        keys.add("ACT4");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("INCR");
        requestObject.getKeys().addAll(keys);

        message.addToObjectList(requestObject);

        Intent commandServiceIntent = new Intent(getParentActivity(), BackgroundService.class);
        commandServiceIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        commandServiceIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(commandServiceIntent);
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Each call replaces the stored binder with a new one, so onDetach reaches only the last
        // binder created.
        adapterBinder = new BodyDetailAdapterBinder(getParentActivity(), this);
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllBodies();
    }

    @Override
    public void refreshData() {
        // Refresh only sends the remote request; it does not call getEntitiesFromDB itself.
        requestParamList();
    }

    @Override
    public void onDetach() {
        // The binder's detach action runs before the base class detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }
}
