/*
 * Hosts the add-user form in R.id.container and handles navigation: the home button and the back
 * key both go up to UserListActivity, and the logoff menu item calls handleLogoff with an empty
 * string. While resumed, the activity is registered on the bus returned by
 * BusProvider.getUInstance(). It passes permission results on to the hosted fragment.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.presentation.NextGenActivity;

public class AddUserActivity extends NextGenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, and adding another here would stack a second form in
        // the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new AddUserFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                navigateUpTo(new Intent(this,UserListActivity.class));
                return true;
            case R.id.action_logoff:
                handleLogoff("");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * AddUserFragment asks for the contacts permission through this activity, so the result is
     * handed on to it here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back does not finish the activity in the default way; it navigates up to the user list
     * instead.
     */
    @Override
    public void onBackPressed() {
        navigateUpTo(new Intent(this,UserListActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors the registration in onResume, so the activity
        // gets bus events only while it is in the foreground.
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }
}
