/*
 * Shows the account's users in a UserListFragment and turns toolbar actions into user-list
 * requests to BackgroundService. The filter and searchTerm fields hold the current query. Each
 * refresh, status change or submitted search clears the fragment's adapter and calls getUserList,
 * which sends a FETCH_USERS intent sorted by email ascending. The resulting GetUsersEvent is
 * handled by the fragment, not here. Deleting runs through two dialogs: deleteUsers(list) asks for
 * confirmation, notifyUser asks whether to send an e-mail notice, and the private
 * deleteUsers(boolean) then sends one DELETE_USER intent per selected user.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.sockets.request.RequestUsers;
import com.garvovex.nextgen.data.model.PropertyUser;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;

/**
 * Host for UserListFragment, which throws in onAttach unless its activity implements the
 * fragment's Callbacks.
 */
public class UserListActivity extends NextGenActivity
        implements UserListFragment.Callbacks {

    /**
     * Status filter sent with every request; "all" until a status menu item sets accepted,
     * bounced, expired or noresponse.
     */
    private String filter = "all";
    /**
     * Search text sent with every request; empty on first creation and replaced by each submitted
     * query.
     */
    private String searchTerm;
    /**
     * May be null or lack an adapter before the fragment has built its view, which is why every
     * clear below checks both first.
     */
    private UserListFragment userList;
    private SearchView searchView;
    private Toolbar toolbar;
    private MenuItem searchItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        toolbar = (Toolbar) findViewById(R.id.tool_bar_user_list);
        setSupportActionBar(toolbar);


        getSupportActionBar().setTitle("Manage Users");

        // The title colour tells the user whether the stored connection setting is local or
        // remote.
        if(PreferenceSettings.getInstance(this).isLocalConnection()) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        } else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        }

        // On first creation only. After recreation the fragment manager restores the fragment, and
        // userList is looked up by its tag in the else branch.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle(1);

            // Copies the caller's bypass flag into the fragment's arguments; it is false when the
            // intent has no such extra.
            arguments.putBoolean(UserListFragment.BYPASS_AUTO_GET_USERS, getIntent().getBooleanExtra(UserListFragment.BYPASS_AUTO_GET_USERS, false) );

            userList = new UserListFragment();
            userList.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, userList, UserListFragment.FRAGMENT_TAG)
                    .commit();
            searchTerm="";
        } else {
            userList = (UserListFragment) getSupportFragmentManager().findFragmentByTag(UserListFragment.FRAGMENT_TAG);
        }

    }


    @Override
    public void onBackPressed() {
        // Back does the same as the toolbar home button.
        handleHome();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_users, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Kept so the action_search case can configure it; it is only set once the menu has been
        // built.
        searchView = (SearchView)item.getActionView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // When the fragment or adapter is not ready, nothing is cleared, but the request
                // is still sent.
                if(userList != null && userList.getListAdapter()!=null) {
                    userList.getListAdapter().clearList();
                }
                getUserList();
                return true;
            case R.id.action_search:
                // Every tap on search opens the view and installs a new listener, replacing any
                // earlier one.
                searchView.setIconified(false);
                searchView.setSubmitButtonEnabled(true);
                searchItem = item;
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A submitted query becomes the search term, a request goes out with the
                        // current filter, and then the search view closes and the old list is
                        // emptied.
                        searchTerm = query;
                        getUserList();
                        searchView.setIconified(true);
                        searchItem.collapseActionView();
                        if(userList != null && userList.getListAdapter()!=null) {
                            userList.getListAdapter().clearList();
                        }
                        return true;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing alone sends nothing; only a submit starts a request.
                        return true;
                    }
                });
                return true;
            case R.id.action_logoff:
                handleLogoff("");
                return true;
            // The account's pools, listed page by page.
            case R.id.action_managePools:
                startActivity(new Intent(this, UserPoolsActivity.class));
                return true;
            // Each status item sets the filter, empties the list and refetches; the search term is
            // kept, so status and search combine.
            case R.id.status_accepted:
                filter = "accepted";
                if(userList != null && userList.getListAdapter()!=null) {
                    userList.getListAdapter().clearList();
                }
                getUserList();
                return true;
            case R.id.status_all:
                filter = "all";
                if(userList != null && userList.getListAdapter()!=null) {
                    userList.getListAdapter().clearList();
                }
                getUserList();
                return true;
            case R.id.status_bounced:
                filter = "bounced";
                if(userList != null && userList.getListAdapter()!=null) {
                    userList.getListAdapter().clearList();
                }
                getUserList();
                return true;
            case R.id.status_expired:
                filter = "expired";
                if(userList != null && userList.getListAdapter()!=null) {
                    userList.getListAdapter().clearList();
                }
                getUserList();
                return true;
            case R.id.status_no_response:
                filter = "noresponse";
                if(userList != null && userList.getListAdapter()!=null) {
                    userList.getListAdapter().clearList();
                }
                getUserList();
                return true;
            case android.R.id.home:
                handleHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Wraps the current filter and search term in a RequestUsers sorted by email ascending, passes
     * it to BackgroundService in the PARAM_LIST extra and shows a loading toast. The list arrives
     * later over the bus. The fragment also calls this method to refetch.
     */
    public void getUserList()
    {
        RequestUsers requestUsers = new RequestUsers();
        requestUsers.buildUserList("email", "asc", filter, searchTerm);
        Intent service = new Intent(this, BackgroundService.class);
        service.setAction("com.garvovex.nextgen.action.FETCH_USERS");
        service.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", requestUsers);
        startService(service);
        NextGenToast.makeText(getApplication(), "Loading ...", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onItemSelected(PropertyUser user) {
        Intent detailIntent = new Intent(this, PersonDetailActivity.class);
        // The user is passed as JSON under "user_json" so the detail screen can rebuild it.
        String userJson = new Gson().toJson(user);
        detailIntent.putExtra("user_json", userJson);
        startActivity(detailIntent);

    }

    @Override
    public void showaddUser()
    {
        Intent addUser = new Intent(this, AddUserActivity.class);
        startActivity(addUser);
    }

    /**
     * The second dialog, shown only after a confirmed delete; Yes or No becomes the NOTIFY flag on
     * every delete request.
     */
    private void notifyUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Notify?")
                .setMessage("Would you like an e-mail notice sent to this account to let them know they have been removed from this pool?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    deleteUsers(true);
                })
                .setNegativeButton("No", (dialog, which) -> {
                    deleteUsers(false);
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * OK leads to the notify dialog and Cancel closes without sending anything. The users actually
     * deleted are read again from the adapter's selection when the notify question is answered.
     */
    @Override
    public void deleteUsers(ArrayList<PropertyUser> users)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    notifyUser();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Sends one DELETE_USER intent per selected user, carrying that user's name, status and the
     * notify choice. For example, a selection of three users that includes the logged-in account
     * sends two intents.
     */
    private void deleteUsers(boolean notify ) {
        PreferenceSettings prefs = PreferenceSettings.getInstance(getApplicationContext());
        ArrayList<PropertyUser> users = userList.getListAdapter().getSelectedUsers();
        // the logged-in account is never deleted
        for(PropertyUser u  : users ) {
            // The match is by exact userName against the stored login name.
            if(!prefs.getUsername().equals(u.userName)) {
                Intent service = new Intent(this, BackgroundService.class);
                service.setAction("DELETE_USER");
                service.putExtra("EMAIL", u.userName);
                service.putExtra("STATUS", u.details.getStatus());
                service.putExtra("NOTIFY", notify);

                startService(service);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The bus registration lasts only from onResume to onPause.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }
}
