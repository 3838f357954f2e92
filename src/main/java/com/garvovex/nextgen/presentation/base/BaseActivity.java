package com.garvovex.nextgen.presentation.base;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.nextgen.presentation.settings.InstallationSettingsActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.presentation.view.SpaRemotesDialogFragment;
import com.garvovex.nextgen.service.ConnectionStatus;

import java.util.List;

import timber.log.Timber;

/**
 * Base of the screens reached from the dashboard: the tool_bar toolbar, the options menu of
 * getMenuResId() (kept in toolbarMenu) and the dashboard menu items.
 */
public abstract class BaseActivity extends NextGenActivity {

    public Menu toolbarMenu;

    private boolean allRemotesAreEnabled = true;

    protected abstract int getMenuResId();

    /**
     * Called right after setContentView: makes the layout's tool_bar the action bar.
     */
    protected void postCreate() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
        toolbarMenu = menu;
        refreshViews();
        return true;
    }

    /**
     * Brings the menu up to date with the DB: the title of the spa-side remotes item.
     */
    protected void refreshViews() {
        List<Entity> allRemotes = getDB().getAllRemotes();
        allRemotesAreEnabled = true;
        for (Entity remote : allRemotes) {
            if (remote.getParamString("ENABLE").equals("OFF")) {
                allRemotesAreEnabled = false;
                break;
            }
        }
        if (toolbarMenu == null)
            return;
        MenuItem item = toolbarMenu.findItem(R.id.enable_disable_spa_sides_remotes);
        if (item != null)
            item.setTitle(getString(allRemotesAreEnabled ? R.string.disable_spa_sides_remotes : R.string.enable_spa_sides_remotes));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, InstallationSettingsActivity.class));
                return true;
            case R.id.action_lost_communication:
                communicationStatus();
                return true;
            case R.id.action_logoff:
                handleLogoff("");
                return true;
            case R.id.action_manageUsers:
                if (PreferenceSettings.getInstance(this).isLocalConnection())
                    Toast.makeText(getApplication(), "Not Supported In Local Mode", Toast.LENGTH_LONG).show();
                else if (new Security(this).hasUserPortalAccess())
                    handleMangeUsers();
                else
                    Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the User Portal", Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_manageInstallations:
                handleConnections();
                return true;
            case R.id.action_managePools:
                handleHome();
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                return true;
            case R.id.enable_disable_spa_sides_remotes:
                if (new Security(this).hasSystemConfigAccess()) {
                    refreshViews();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack(null);
                    SpaRemotesDialogFragment.newInstance(allRemotesAreEnabled).show(ft, "remotes_dialog");
                } else
                    Toast.makeText(getApplication(), "Sorry.. You do not have permission to enable/disable remotes", Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tells the user the controller is not responding: wait for it (no automatic logoff) or log
     * off now.
     */
    public void communicationStatus() {
        if (isFinishing())
            return;
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Lost Communication")
                    .setMessage(ConnectionStatus.CONNECTION_LOST_MESSAGE)
                    .setPositiveButton("Wait", (dialog, which) ->
                            ConnectionStatus.getInstance().setLogoffBypassedByUser(true))
                    .setNegativeButton("Log Off", (dialog, which) -> {
                        ConnectionStatus.getInstance().setLogoffBypassedByUser(false);
                        handleLogoff(ConnectionStatus.CONNECTION_LOST_MESSAGE);
                    })
                    .show();
        } catch (Exception e) {
            Timber.e(e, "Cannot show the communication status");
        }
    }
}
