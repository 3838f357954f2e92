/*
 * Shows one pool's details, decoded from the "user_json" intent extra, through
 * UserPoolDetailFragment and lets the user remove that pool from the account. The activity parses
 * the same JSON into its own PoolUserDetails so deletePool can read installationId. The delete
 * menu item opens a dialog: OK sends a DELETE_POOL intent with the account token and the
 * installation id, and Cancel sends nothing. Home returns to UserPoolsActivity and back returns to
 * UserListActivity.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.data.model.PoolUserDetails;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.service.BackgroundService;

public class UserPoolDetailActivity extends NextGenActivity{
    private PoolUserDetails user;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_detail);

        // Parsed on every creation, including recreation, because the intent extra is still there.
        user = new Gson().fromJson(getIntent().getStringExtra(UserPoolDetailFragment.ARG_USER_JSON), PoolUserDetails.class);

        // The fragment is added only on first creation. It uses the framework FragmentManager
        // because UserPoolDetailFragment extends android.app.Fragment.
        if (savedInstanceState == null)
        {
            Bundle arguments = new Bundle();
            arguments.putString(UserPoolDetailFragment.ARG_USER_JSON, getIntent().getStringExtra(UserPoolDetailFragment.ARG_USER_JSON));
            UserPoolDetailFragment fragment = new UserPoolDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.pool_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up from here leads to the pool list.
                navigateUpTo(new Intent(this, UserPoolsActivity.class));
                return true;
            case R.id.action_logoff:
                handleLogoff("");
                return true;
            // The menu's delete item removes the pool once the user confirms.
            case R.id.action_deleteUser:
                new AlertDialog.Builder(this)
                        .setTitle("Remove?")
                        .setMessage("Remove this pool from the account?")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> deletePool(true))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> deletePool(false))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Only a true argument acts: it starts the service request, opens UserPoolsActivity and
     * navigates up to UserListActivity.
     */
    private void deletePool(boolean sentNotice) {
        if (sentNotice){
            // Send background service call
            Intent service = new Intent(this, BackgroundService.class);
            service.setAction("DELETE_POOL");
            service.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
            // The installation id identifies which pool the service removes.
            service.putExtra("com.garvovex.nextgen.extra.PROPERTY", user.installationId);

            startService(service);
            Intent intent = new Intent(this, UserPoolsActivity.class);
            startActivity(intent);
            navigateUpTo(new Intent(this, UserListActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the user list, unlike home, which goes to the pool list.
        navigateUpTo(new Intent(this, UserListActivity.class));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_details, menu);
        return true;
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
        super.onPause();}

}
