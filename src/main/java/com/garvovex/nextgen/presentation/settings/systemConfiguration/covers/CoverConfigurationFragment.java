/*
 * Shows the list of covers in the system configuration settings and asks the background service
 * for fresh cover data. On creation it sends two command messages as intents to BackgroundService,
 * one for cover parameters and one for cover circuits; a later refresh resends only the cover
 * parameter request. Rows are read from the local database and bound by a
 * CoverDetailAdapterBinder, and covers cannot be deleted from this screen.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.covers;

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
import com.garvovex.nextgen.presentation.modelPresentation.CoverMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;

import java.util.Collections;
import java.util.List;

public class CoverConfigurationFragment extends BaseConfigurationFragment {

    private CoverDetailAdapterBinder adapterBinder;
    /**
     * Tapping a cover does nothing, and a long press only shows an error snackbar on the
     * activity's content view, so no cover is removed here.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity entity) {
            DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content), "Cannot delete covers").show();
        }
    };

    public static CoverConfigurationFragment newInstance() {
        return new CoverConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests are sent once per fragment creation, before the view is built.
        requestCovers();
        requestCoverCircuits();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View root = inflater.inflate(R.layout.fragment_cover_configuration, container, false);
        // These three views are stored in fields inherited from BaseConfigurationFragment; this
        // class does not read them itself.
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        emptyView = (TextView) root.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        return root;
    }

    private void requestCovers() {
        // The message is sent as the COMMAND_MESSAGE extra of an intent with the
        // SEND_COMMAND_MESSAGE action, and BackgroundService carries it on.
        ObjectListMessage<RequestObject> coverMessage = CoverMapper.createGetParamMessage();
        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", coverMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    private void requestCoverCircuits() {
        // Uses the same delivery path as requestCovers but carries the cover circuits request;
        // only onCreate calls it.
        ObjectListMessage<RequestObject> coverMessage = CoverMapper.createGetCoverCircuitsMessage();
        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", coverMessage);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        startService(intent);
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // A new binder is built on every call, and the field keeps only the latest one, which
        // onDetach later releases.
        adapterBinder = new CoverDetailAdapterBinder(this, getParentActivity());
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        // With no database available this returns an empty list, not null, so callers can iterate
        // the result without a check.
        if (getDB() != null) {
            return getDB().getAllCovers();
        }
        return Collections.emptyList();
    }

    @Override
    public void refreshData() {
        // A refresh resends only the cover parameter request; cover circuits are requested just
        // once, in onCreate.
        requestCovers();
    }

    @Override
    public void onDetach() {
        // The binder's teardown runs before the superclass detach, which assumes getAdapterBinder
        // has already been called.
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment comes back to the foreground, the list is reloaded through the
        // inherited updateData.
        updateData();
    }
}
