/*
 * Lists the system's valves in the configuration settings, supplying the base class with valves
 * from the local database sorted by their HNAME parameter. Creating the fragment, or a swipe
 * refresh through refreshData, sends a GETPARAMLIST command for valves to BackgroundService, and
 * every resume calls updateData. Long-pressing a valve only shows an error snackbar.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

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
import com.garvovex.nextgen.util.DialogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValvesConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Kept so onDetach can call its detach action; it is assigned only in getAdapterBinder, so
     * onDetach depends on that having run first.
     */
    private ValveDetailAdapterBinder adapterBinder;

    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener =
            new EntityConfigurationAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity registeredEntity) {
            // Valves cannot be removed, so a long press only reports this to the user.
            DialogFactory.showErrorSnackBar(getContext(),
                    getParentActivity().findViewById(android.R.id.content), "Cannot delete valves").show();
        }
    };

    public static ValvesConfigurationFragment newInstance() {
        return new ValvesConfigurationFragment();
    }

    public ValvesConfigurationFragment() {
        updateWithDelay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestParamList();
    }

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reuses the heater configuration layout; its list, empty view and swipe-refresh widgets
        // go into the inherited fields.
        final View rootView = inflater.inflate(R.layout.fragment_heater_configuration, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        return rootView;
    }

    private void requestParamList() {

        final ObjectListMessage<RequestObject> command = new ObjectListMessage<>();

        // set command and condition
        command.setCommand("GETPARAMLIST");
        // Limits the parameter list request to objects whose OBJTYP is VALVE.
        command.setCondition("OBJTYP=VALVE");

        // Parameter keys asked for on each valve.
        final List<String> keys = new ArrayList<String>();
        keys.add("SUBTYP");
        keys.add("COMUART");
        keys.add("DLY");
        keys.add("ASSIGN");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("CIRCUIT");
        keys.add("CIRCUITS");

        final RequestObject ro = new RequestObject();
        // One request object named ALL carries the whole key list.
        ro.setObjectName("ALL");
        ro.getKeys().addAll(keys);
        command.addToObjectList(ro);

        // The command travels as an intent extra with the send-command action, so this method
        // returns before any reply arrives.
        final Intent i = new Intent(getParentActivity(), BackgroundService.class);
        i.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", command);
        i.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(i);
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Builds a new binder on each call and replaces the stored one, so onDetach only reaches
        // the latest binder.
        adapterBinder = new ValveDetailAdapterBinder(this, getParentActivity());
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        final List<Entity> valves = getDB().getAllValves();
        // Sorts by HNAME with String.compareTo, which is case-sensitive: "Zone" sorts before "aux"
        // because uppercase letters come first.
        Collections.sort(valves, (lhs, rhs) -> lhs.getParamString("HNAME").compareTo(rhs.getParamString("HNAME")));
        return valves;
    }

    @Override
    public void refreshData() {
        requestParamList();
    }

    @Override
    public void onDetach() {
        // The binder's detach action runs before the base class detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment returns to the foreground.
        updateData();
    }
}
