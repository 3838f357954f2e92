/*
 * Shows the circuit list for configuration on the recycler, swipe-refresh and empty views
 * inherited from BaseConfigurationFragment. Rows are bound by a CircuitAdapterBinder that has no
 * delete button. A refresh asks BackgroundService to send GETPARAMLIST for every CIRCUIT object
 * with a fixed key list. The rows themselves are read from the local database through
 * CircuitsMapper. A long press only shows an error snackbar, and detaching the fragment saves any
 * edit the binder still holds.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.circuits;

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
import com.garvovex.nextgen.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class CircuitConfigurationFragment extends BaseConfigurationFragment{

    private CircuitAdapterBinder adapterBinder;

    public static CircuitConfigurationFragment newInstance() {
        return new CircuitConfigurationFragment();
    }

    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
            //do nothing
        }

        @Override
        public void onItemLongClick(Entity entity) {
            // Circuits cannot be deleted from this screen, so a long press only reports that.
            DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content), "Cannot delete this circuit").show();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden when the list opens, even though each row contains an
        // editable name.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Reuses the heater configuration layout and assigns the inherited list, empty view and
        // swipe-refresh fields from it.
        final View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        return view;
    }
    private void onRefreshData() {
        getParamList();
    }


    /**
     * Requests every key the binder reads or writes, plus HNAME, OBJTYP and BODY, for all objects
     * matching OBJTYP=CIRCUIT.
     */
    private void getParamList() {
        final ObjectListMessage<RequestObject> message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=CIRCUIT");

        List<String> keys = new ArrayList<>();
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("FREEZE");
        keys.add("DNTSTP");
        keys.add("FEATR");
        keys.add("SUBTYP");
        keys.add("TIME");
        keys.add("BODY");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);
        message.addToObjectList(object);

        final Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);

    }



    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Builds a new binder on each call and keeps the most recent one, which is the binder
        // onDetach saves through. Passing false and null hides the delete button, so the fragment
        // argument is never used.
        return adapterBinder = new CircuitAdapterBinder(this, getContext(), false, null);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return CircuitsMapper.prepareCircuits(getDB().getAllCircuitsForCircuitScreen());


    }

    @Override
    public void refreshData() {
        onRefreshData();
    }

    @Override
    public void onDetach() {
        // adapterBinder is only assigned in getAdapterBinder, so this relies on that having run
        // before detach. The binder's waiting save runs here before the fragment goes away.
        adapterBinder.onDetachAction();
        super.onDetach();
    }
}
