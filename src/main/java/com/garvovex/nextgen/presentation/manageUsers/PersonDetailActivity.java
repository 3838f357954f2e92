/*
 * Shows one user, passed in the launching intent as JSON under ARG_USER_JSON, and offers to delete
 * that user. The JSON is parsed here for the title and the menu, and the same string is handed
 * unchanged to a PersonDetailFragment, which renders the details. Deleting goes through two
 * dialogs, a confirmation and then a choice about notifying the user. Only after both does a
 * DELETE_USER request go to BackgroundService, built from values read back from the fragment's
 * text views.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.PropertyUser;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.service.BackgroundService;

public class PersonDetailActivity extends NextGenActivity {

    private PropertyUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);

        String json = getIntent().getStringExtra(PersonDetailFragment.ARG_USER_JSON);

        Gson gson = new Gson();
        // The JSON is parsed on every creation, including recreation, because setTitle and
        // onPrepareOptionsMenu both need user.
        user = gson.fromJson(json, PropertyUser.class);

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString(PersonDetailFragment.ARG_USER_JSON,
                    getIntent().getStringExtra(PersonDetailFragment.ARG_USER_JSON));
            PersonDetailFragment fragment = new PersonDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.person_detail_container, fragment)
                    .commit();
        }

        setTitle(user.userName);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                navigateUpTo(new Intent(this, UserListActivity.class));
                return true;
            case R.id.action_logoff:
                handleLogoff("");
                return true;
            case R.id.action_deleteUser:
                // OK leads on to the notify question; Cancel does nothing.
                new AlertDialog.Builder(this)
                        .setTitle("Delete?")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> notifyUser())
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void notifyUser() {
        new AlertDialog.Builder(this)
                .setTitle("Notify?")
                .setMessage("Would you like an e-mail notice sent to this account to let them know they have been removed from this pool?")
                .setPositiveButton("Yes", (dialog, which) -> deleteUser(true))
                .setNegativeButton("No", (dialog, which) -> deleteUser(false))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Email and status are read from the fragment's R.id.user_email and R.id.user_status views, so
     * those views must already be in the activity's hierarchy. NOTIFY carries the answer chosen in
     * notifyUser.
     */
    private void deleteUser(boolean notify) {
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("DELETE_USER");
        intent.putExtra("EMAIL",((TextView) findViewById(R.id.user_email)).getText().toString());
        intent.putExtra("STATUS", ((TextView) findViewById(R.id.user_status)).getText().toString());
        intent.putExtra("NOTIFY", notify);
        startService(intent);
        // The list is shown at once, without waiting for the service.
        navigateUpTo(new Intent(this,UserListActivity.class));
    }


    @Override
    public void onBackPressed() {
        navigateUpTo(new Intent(this, UserListActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_details, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // The delete item is hidden when the shown user name equals the logged-in username.
        // Otherwise its visibility is left as inflated.
        MenuItem item = menu.findItem(R.id.action_deleteUser);
        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        if(settings.getUsername().equals(user.userName)){
            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume.
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }
}
