/*
 * Lists the account's pools page by page through UserPoolsFragment and requests each page from
 * BackgroundService with a GET_CONNECTIONS intent. The page, filter and searchTerm fields hold the
 * current query. Refresh, search and filter changes empty the adapter and start again at page 1,
 * while getPools asks for the next page. The loadingMore flag blocks further requests after one is
 * sent until clearLoadingFlag resets it. A request made while the account has no token sends the
 * user to LoginActivity instead.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.login.LoginActivity;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.HashMap;

public class UserPoolsActivity extends NextGenActivity
    implements UserPoolsFragment.Callbacks {
    private Toolbar toolbar;
    /**
     * Number of the page last requested; 1 on first creation.
     */
    private int page;
    private UserPoolsFragment poolList;
    private SearchView searchView;
    private String searchTerm;
    private MenuItem searchItem;
    private String filter = "all";
    private int totalCount;
    /**
     * Set when a request goes out; cleared only by clearLoadingFlag or the missing-token branch.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        toolbar = (Toolbar) findViewById(R.id.tool_bar_user_list);
        setSupportActionBar(toolbar);

        if(PreferenceSettings.getInstance(this).isLocalConnection()) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        } else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        }

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle(1);

            // The bypass flag travels under a literal key, both in the intent and in the fragment
            // arguments.
            arguments.putBoolean("bypass_auto_get_pools", getIntent().getBooleanExtra("bypass_auto_get_pools", false) );


            poolList = new UserPoolsFragment();
            poolList.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, poolList, "user_pools_fragment")
                    .commit();
            page = 1;
            totalCount = 0;
            searchTerm="";
        } else {
            // After recreation, page stays at 0 until a request sets it, so getPools would then
            // ask for page 1.
            poolList = (UserPoolsFragment) getSupportFragmentManager().findFragmentByTag("user_pools_fragment");
        }

    }

    @Override
    public void onBackPressed() {
        handleHome();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_pools, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView)item.getActionView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                handleHome();
                return true;
            case R.id.action_logoff:
                handleLogoff("");
                return true;
            case R.id.action_refresh:
                // Refresh empties the list and reloads from page 1 with the current filter and
                // search term.
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            case R.id.action_search:
                searchView.setIconified(false);
                searchView.setSubmitButtonEnabled(true);
                searchItem = item;
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A submitted query restarts at page 1, then the search view closes and
                        // the list is emptied.
                        searchTerm = query;
                        getPoolList(1);
                        searchView.setIconified(true);
                        searchItem.collapseActionView();
                        poolList.getListAdapter().clearList();
                        return true;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return true;
                    }
                });
                return true;
            case R.id.status_all:
                filter = "all";
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            // The filter strings "Connected" and "Off-line" are sent exactly as written.
            case R.id.status_connected:
                filter = "Connected";
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            case R.id.status_disconnected:
                filter = "Off-line";
                poolList.getListAdapter().clearList();
                getPoolList(1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Builds the parameter map for one page and hands it to BackgroundService. The passed page
     * replaces the stored one before the map is built.
     */
    public void getPoolList(int page) {
        // While a request is pending, this call returns without sending anything, including a
        // refresh or a filter change.
        if (loadingMore) return;
        loadingMore = true;
        this.page = page;
        HashMap<String, String> list = new HashMap<String, String>();
        // Every value is a string; for page 3 the map holds pageSize "20", page "3" and the
        // current filter.
        list.put("pageSize", "20");
        list.put("page", Integer.toString(this.page));
        list.put("filter", filter);
        // The term key is sent only for a non-empty search, so an empty string is the same as no
        // search.
        if(searchTerm != null && !searchTerm.isEmpty()) {
            list.put("term", searchTerm);
        }
        
        // An account that has no token restarts the app at login in a cleared task. The flag is
        // reset because no request went out.
        if(getAccount() != null && getAccount().getToken() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
            loadingMore = false;
            return;
        }

        Intent service = new Intent(this, BackgroundService.class);
        service.setAction("com.garvovex.nextgen.action.GET_CONNECTIONS");
        // With no account at all, the request is sent without a token.
        if(getAccount() != null) {
            service.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
        }
        service.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", list);

        startService(service);
        NextGenToast.makeText(getApplication(), "Loading ...", Toast.LENGTH_LONG).show();
    }

    /**
     * Asks for the page after the last one requested; for example, after page 2 it requests page
     * 3, unless a request is still pending.
     */
    public void getPools() {
        getPoolList(page+1);
    }

    /**
     * Until this is called, every getPoolList call returns without sending a request.
     */
    public void clearLoadingFlag() {
        loadingMore = false;
    }


    @Override
    public void onItemSelected(Installation installation) {
        // Picking a pool only closes this screen.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on the bus only while resumed.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }
}
