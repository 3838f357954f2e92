/*
 * Displays the user list and passes its button clicks and row taps to the host activity through
 * Callbacks. The fragment sends no requests itself: onActivityCreated, onResume and the
 * change-event handlers call UserListActivity.getUserList, and the GetUsersEvent posted on the bus
 * fills the UserListAdapter. While the fragment is detached, mCallbacks points at no-op callbacks,
 * so taps do nothing. Bus registration runs from onResume to onPause, so events reach the fragment
 * only while it is resumed.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetUsersEvent;
import com.garvovex.nextgen.application.bus.events.UserAddedEvent;
import com.garvovex.nextgen.application.bus.events.UserChangedEvent;
import com.garvovex.nextgen.data.model.PropertyUser;
import com.garvovex.nextgen.presentation.NextGenFragment;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.adapter.UserListAdapter;
import com.garvovex.nextgen.util.DialogFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import timber.log.Timber;

/* A fragment representing a list of Items. */
public class UserListFragment extends NextGenFragment {
    /**
     * The activity uses this tag to find the restored fragment after recreation.
     */
    public static final String FRAGMENT_TAG = "fragment_users_list";
    /**
     * Key of the boolean argument that the activity copies from its own intent.
     */
    public static final String BYPASS_AUTO_GET_USERS = "bypass_auto_get_users";

    private Button inviteUserButton;
    /**
     * Created in onCreateView, so getListAdapter returns null before the view exists.
     */
    private UserListAdapter adapter;
    private Button deleteUsersButton;

    private TextView emptyText;
    public ListView listView;
    public UserListAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Casts the host to UserListActivity, so implementing Callbacks alone is not enough; any other
     * host makes this throw ClassCastException.
     */
    public void getUsers()
    {
        ((UserListActivity)getActivity()).getUserList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first fetch happens here. onResume fetches again, so a newly shown fragment sends
        // two requests.
        super.onActivityCreated(savedInstanceState);
        //get the list.
        ((UserListActivity)getActivity()).getUserList();
    }

    /**
     * Always non-null: it is the host from onAttach to onDetach and the no-op set otherwise.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /** A callback interface that all activities containing this fragment must implement. This mechanism allows
     * activities to be notified of item selections. */

    public interface Callbacks {

        public void onItemSelected(PropertyUser user);
        public void showaddUser();
        public void deleteUsers(ArrayList<PropertyUser> users);
    }

    /**
     * Shared no-op implementation, so clicks that arrive while detached are ignored instead of
     * failing.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(PropertyUser user) {
        }
        @Override
        public void showaddUser(){
        }
        @Override
        public void deleteUsers(ArrayList<PropertyUser> users) {
        }
    };
    /** Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes). */
    public UserListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_users_list, container, false);
        // The adapter starts empty and is given this fragment.
        adapter = new UserListAdapter(getContext(), new ArrayList<PropertyUser>(), this);

        inviteUserButton = (Button)rootView.findViewById(R.id.invite_user_button);
        deleteUsersButton = (Button)rootView.findViewById(R.id.delete_users_button);

        listView = (ListView)rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The list starts invisible.
        listView.setVisibility(ListView.INVISIBLE);
        listView.setEmptyView(emptyText);


        DialogFactory.createGenericErrorDialog(getActivity(), "No Users Found");
        // Delete starts disabled until setDeleteButtonEnabled turns it on.
        deleteUsersButton.setEnabled(false);


        listView.setOnItemClickListener((parent, view, position, id) -> {
            PropertyUser user = adapter.getItem(position);
            mCallbacks.onItemSelected(user);
        });

        inviteUserButton.setOnClickListener(view -> {

            mCallbacks.showaddUser();

        });

        deleteUsersButton.setOnClickListener(view -> {
            // Passes the adapter's current selection.
            mCallbacks.deleteUsers(adapter.getSelectedUsers());
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUInstance().register(this);
        // Any exception from the cast or the request is logged and swallowed, so a failed refetch
        // does not stop the resume.
        try {
            // refresh content
            Timber.d(">>>>>> refreshing <<<<<<<");
            ((UserListActivity)getActivity()).getUserList();
        } catch( Exception e) {
            Timber.e("one more call to get the userslist...");
        }
    }

    @Override public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    /**
     * Replaces the adapter's contents with the received list on the UI thread.
     */
    @Subscribe
    public void allUsersEventAvailable(GetUsersEvent event) {
        Log.i("users", event.getUserList().toString());
        getActivity().runOnUiThread(() -> {
            adapter.refreshUsers(event.getUserList());
        });
    }

    @Subscribe
    public void userChangedEvent(UserChangedEvent event) {
        getActivity().runOnUiThread(() -> {
            if(event.isError()) {
                NextGenToast.makeTextError(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                NextGenToast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Events arrive on the socket thread; the refetch shows a toast, so it runs here.
            getUsers();
        });
    }

    @Subscribe
    public void userAddedEvent(final UserAddedEvent event) {
        getActivity().runOnUiThread(() -> {
            if(event.isError()) {
                NextGenToast.makeTextError(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                NextGenToast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Events arrive on the socket thread; the refetch shows a toast, so it runs here.
            getUsers();
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host cannot receive item, add or delete callbacks.
        if (!(activity instanceof Callbacks))
        {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Switches back to the no-op callbacks so the old activity is not called after detach.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Dereferences the button, so it must only be called after onCreateView.
     */
    public void setDeleteButtonEnabled (boolean enabled)
    {
        deleteUsersButton.setEnabled(enabled);
    }
}
