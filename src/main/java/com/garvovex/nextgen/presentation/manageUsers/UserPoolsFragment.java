package com.garvovex.nextgen.presentation.manageUsers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetInstallationsEvent;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.data.model.PoolUserDetails;
import com.garvovex.nextgen.presentation.NextGenFragment;
import com.garvovex.nextgen.presentation.adapter.UserPoolsAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * The account's pools, one page at a time. UserPoolsActivity sends the page requests; the replies
 * arrive here as GetInstallationsEvent and are appended to the list. A tapped pool opens
 * UserPoolDetailActivity.
 */
public class UserPoolsFragment extends NextGenFragment {
    private static final String BYPASS_AUTO_GET_POOLS = "bypass_auto_get_pools";

    private UserPoolsAdapter adapter;
    private ListView listView;

    /** Implemented by the activity that hosts this fragment. */
    public interface Callbacks {
        public void onItemSelected(Installation installation);
    }

    /** Mandatory empty constructor for the fragment manager. */
    public UserPoolsFragment() {
    }

    public UserPoolsAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Called by the adapter when the last loaded row is shown: asks for the next page.
     */
    public void getPools() {
        ((UserPoolsActivity) getActivity()).getPools();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_pools, container, false);
        adapter = new UserPoolsAdapter(getContext(), new ArrayList<Installation>(), this);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> showDetails(adapter.getItem(position)));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null || !getArguments().getBoolean(BYPASS_AUTO_GET_POOLS, false)) {
            ((UserPoolsActivity) getActivity()).getPoolList(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * One page has arrived: it is appended with the total the server reports, and the activity may
     * send the next request.
     */
    @Subscribe
    public void poolsEventAvailable(GetInstallationsEvent event) {
        if (event.isRunning()) {
            return;
        }
        if (event.getConnections() == null) {
            Timber.e("no pools received");
        } else {
            adapter.addPools(event.getConnections(), event.getTotalCount());
        }
        ((UserPoolsActivity) getActivity()).clearLoadingFlag();
    }

    /**
     * Opens the pool's details, handed over as PoolUserDetails JSON.
     */
    private void showDetails(Installation installation) {
        PoolUserDetails details = new PoolUserDetails();
        details.poolName = installation.getName();
        details.ownerName = installation.getOwnerName();
        details.phone = installation.getPhone();
        details.email = installation.getEmail();
        details.address = installation.getAddress();
        details.city = installation.getCity();
        details.state = installation.getState();
        details.zip = installation.getZip();
        details.installationId = installation.getPropertyUUID();

        Intent intent = new Intent(getActivity(), UserPoolDetailActivity.class);
        intent.putExtra(UserPoolDetailFragment.ARG_USER_JSON, new Gson().toJson(details));
        startActivity(intent);
    }
}
