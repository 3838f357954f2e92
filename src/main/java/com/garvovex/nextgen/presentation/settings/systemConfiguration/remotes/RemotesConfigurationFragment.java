/*
 * Lists the stored remotes on the configuration screen and lets the user delete them.
 * BaseConfigurationFragment drives the list through the overridden hooks: getEntitiesFromDB
 * supplies remotes from the local database, and getAdapterBinder supplies the row binder.
 * refreshData asks the background service to fetch the remotes list again. On resume, data is
 * reloaded only if the menu was last set visible.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.remotes;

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
import com.garvovex.nextgen.application.model.sockets.request.RequestQuery;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.service.RequestBuilder;

import java.util.List;

public class RemotesConfigurationFragment extends BaseConfigurationFragment {
    /**
     * Created in getAdapterBinder and released in onDetach, so onDetach expects getAdapterBinder
     * to have run first.
     */
    private RemotesAdapterBinder adapterBinder;

    public static RemotesConfigurationFragment newInstance() {
        return new RemotesConfigurationFragment();
    }
    /**
     * Mirrors the last value given to setMenuVisibility and is false until that is called.
     */
    boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        return view;
    }

    /**
     * Requests the remotes list through the background service.
     */
    private void onRefreshData() {
        RequestQuery rq = RequestBuilder.createRemotesRequest();

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.REQUEST_QUERY", rq);
        // The action is the plain string SEND_REQUEST, unlike the fully qualified action the
        // activity uses for commands.
        intent.setAction("SEND_REQUEST");
        startService(intent);
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Each call builds a new binder and replaces the stored one, so onDetach acts on the most
        // recent binder.
        return adapterBinder = new RemotesAdapterBinder(getContext(), this, this);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllRemotes();
    }

    /**
     * Short clicks do nothing; only long clicks act.
     */
    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener =
            new EntityConfigurationAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(final Entity cell)
                {

                }

                @Override
                public void onItemLongClick(final Entity entity) {

                    // Every listed remote needs a SUBTYP param, since its value is converted with
                    // toString. Remotes whose SUBTYP ends in IS4 cannot be deleted; any other
                    // remote gets a dialog that deletes only on Yes, and No just closes it.
                    if(!entity.getParam("SUBTYP").toString().endsWith("IS4")) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.remote_remove)
                                .setMessage(R.string.remote_remove_confirmation)
                                .setPositiveButton("Yes", (dialog, which) -> deleteEntity(entity))
                                .setNegativeButton("No", null)
                                .show();
                    }else{
                        NextGenToast.makeText(getParentActivity(), "Can't delete this remotes", Toast.LENGTH_LONG).show();
                    }
                }
            };

    @Override
    public void refreshData()
    {
        onRefreshData();
    }

    @Override
    public void onDetach() {
        // The binder is released before the superclass detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        this.visible = visible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips reloading when the fragment resumes while its menu is hidden.
        if(visible){
            updateData();
        }
    }
}
