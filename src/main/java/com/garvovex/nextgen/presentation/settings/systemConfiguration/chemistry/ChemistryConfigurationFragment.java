/*
 * Lists the chemistry objects stored in the local database and asks the background service for
 * their parameters. On creation and on refresh it sends one GETPARAMLIST command, with the
 * condition OBJTYP=CHEM and a single request object named ALL, for a fixed set of eight keys. On
 * resume it first shows what is already in the database, then calls updateData if the fragment was
 * last reported visible. Long-pressing a row asks for confirmation before calling deleteEntity.
 * The view fields filled in onCreateView and the adapter used in onResume come from the base
 * class.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.chemistry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ChemistryConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Holds the last value passed to setMenuVisibility and stays false until that is called.
     * onResume uses it so that only the shown page requests new data.
     */
    boolean visible;

    public static ChemistryConfigurationFragment newInstance() {
        return new ChemistryConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent before any view exists. Replies come back through BackgroundService,
        // not as a return value.
        getParamList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three fields set here are not declared in this class, so they are inherited from the
        // base class.
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        return view;
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // The fragment itself fills both callback parameters of the binder.
        return new ChemistryAdapterBinder(getContext(), this, this);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        // This query feeds the list in onResume and the per-object loop in requestParamList.
        return getDB().getAllChemistryWithDetails();
    }

    @Override
    public void refreshData() {
        getParamList();
    }

    /**
     * Builds the message and hands it to BackgroundService by startService. Nothing is returned.
     */
    private void getParamList() {
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("GETPARAMLIST");
        objectListMessage.setCondition("OBJTYP=CHEM");

        List<String> params = new ArrayList<>();
        params.add("BODY");
        params.add("COMUART");
        params.add("SUPER");
        params.add("SUBTYP");
        params.add("PRIM");
        params.add("SEC");
        params.add("SHARE");
        params.add("TIMOUT");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(params);

        objectListMessage.addToObjectList(requestObject);
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    /**
     * Sends REQUESTPARAMLIST with one request object per stored entity, each asking for the same
     * eight keys as getParamList. With an empty database the message carries no objects.
     */
    private void requestParamList() {
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("REQUESTPARAMLIST");

        List<String> params = new ArrayList<>();
        params.add("BODY");
        params.add("COMUART");
        params.add("SUPER");
        params.add("SUBTYP");
        params.add("PRIM");
        params.add("SEC");
        params.add("SHARE");
        params.add("TIMOUT");

        for (Entity entity : getEntitiesFromDB()) {
            RequestObject requestObject = new RequestObject();
            requestObject.setObjectName(entity.getObjectName());
            requestObject.getKeys().addAll(params);

            objectListMessage.addToObjectList(requestObject);
        }
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        this.visible = menuVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local data is shown at once, so the list is filled while the device request is pending.
        List<Entity> data = getEntitiesFromDB();
        adapter.setData(data);

        if (visible) {
            Toast.makeText(getContext(), "Please wait.. Requesting data", Toast.LENGTH_LONG).show();
            updateData();
        }
    }

    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        // A short tap does nothing. Only a long press has an action.
        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity entity) {
            // The lambda captures the pressed entity, so Yes deletes exactly that row. The button
            // index is ignored, and No has a null listener, so it only closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> deleteEntity(entity);

            new AlertDialog.Builder(getContext()).setTitle(R.string.chemistry_remove_chemistry)
                    .setMessage(R.string.chemistry_remove_chemistry_confirmation)
                    .setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", null).show();
        }
    };
}
