/*
 * Shows a tabbed dashboard built from a list of entity buckets passed as JSON in the launching
 * intent, and opens on the tab that matches the chosen bucket. onCreate decodes the buckets and
 * folds a second "Spa" body bucket into the first when there are more than six. It then hands the
 * list to TabAdapter behind a ViewPager with sliding tabs and picks the starting page. While
 * resumed it listens on the bus for logoff, communication-status and equipment-list events,
 * showing or hiding a lost-communication icon and logging off when service mode is reported.
 */
package com.garvovex.nextgen.presentation.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.bus.events.NotificationMessageEvent;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.adapter.TabAdapter;
import com.garvovex.nextgen.presentation.base.BaseActivity;
import com.garvovex.nextgen.presentation.connections.ConnectionsActivity;
import com.garvovex.nextgen.presentation.manageUsers.UserListActivity;
import com.garvovex.nextgen.presentation.settings.InstallationSettingsFragment;
import com.garvovex.nextgen.presentation.settings.InstallationSettingsTabletFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.util.SlidingTabLayout;
import com.garvovex.nextgen.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import timber.log.Timber;

public class TabActivity extends BaseActivity {

    public static final String ARG_BUCKETS = "buckets";
    public TabAdapter dashboardAdapter;
    public ArrayList<EntityBucket> allBuckets;
    public EntityBucket chosenBucket;
    ViewPager pager;
    SlidingTabLayout tabs;

    /**
     * Index of the tab to open first; it stays 0 when no page title matches the chosen bucket.
     */
    private int selected_position = 0;

    // keeps the lost communication dialog from popping up again and again
    private boolean waitLogoffDialogShownOnce = false;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        // Both extras hold Gson JSON; the bucket list needs a TypeToken so the generic element
        // type survives deserialization.
        chosenBucket = new Gson().fromJson(getIntent().getStringExtra("chosen_bucket"), EntityBucket.class);
        allBuckets = new Gson().fromJson(getIntent().getStringExtra("buckets"), new TypeToken<ArrayList<EntityBucket>>() {
        }.getType());

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        SharedPreferences prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // The title falls back to the home title string when no property name has been stored yet.
        final String lastConnectedProperty = prefs.getString("last_connected_property", getString(R.string.title_activity_home));
        getSupportActionBar().setTitle(lastConnectedProperty);

        // Must run before the adapter is built, so the merged list drives the tab count and
        // titles.
        allBuckets = groupBody(allBuckets);

        PreferenceSettings preferenceSettings = PreferenceSettings.getInstance(this);
        // The title colour shows whether the current connection is local or remote.
        if(preferenceSettings.isLocalConnection()) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        } else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        }

        // The adapter gets the merged list, and its page titles are what the loop below matches
        // against.
        dashboardAdapter = new TabAdapter(getSupportFragmentManager(), allBuckets);

        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(dashboardAdapter);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // Every tab uses the same scroll colour whatever its position.
        tabs.setCustomTabColorizer(position -> getResources().getColor(R.color.tabsScrollColor));
        tabs.setViewPager(pager);

        // highlight selected tab
        for (int i = 0; i < dashboardAdapter.getCount(); i++) {
            String pageTitle = dashboardAdapter.getPageTitle(i).toString();

            // get the selected body bucket title
            String bodyNameBucket = "";
            // Only BODY buckets match by entity name; other types match by enum name. Example: a
            // chosen PUMPS bucket matches a page titled "Pumps" through the case-insensitive
            // check.
            if (chosenBucket.getFirstEntity() != null && chosenBucket.getEntityBucketType().equals(EntityBucketType.BODY))
                bodyNameBucket = chosenBucket.getFirstEntity().getName();

            if (pageTitle.equalsIgnoreCase(chosenBucket.getEntityBucketType().name()) || pageTitle.equals(bodyNameBucket)) {
                selected_position = i;
                break;
            }
        }

        pager.setCurrentItem(selected_position);
    }

    // merges a "Spa" body bucket into the first bucket when there are many tabs
    private ArrayList<EntityBucket> groupBody(ArrayList<EntityBucket> buckets) {

        // Precondition: when more than six buckets arrive, index 1 has a first entity. Example:
        // seven buckets with "Spa" second become six, and the first bucket then holds its own
        // entities plus the spa entity. The list is changed in place and returned.
        if (buckets.size() > 6 && buckets.get(1).getFirstEntity().getName().equals("Spa")) {
            buckets.get(0).getEntities().add(buckets.get(1).getFirstEntity());
            buckets.remove(1);
        }
        return buckets;
    }

    /**
     * Lets hosted views switch tabs by position; the index follows the adapter's order after
     * grouping.
     */
    public void go_to_another_tab(int tabIndex) {
        pager.setCurrentItem(tabIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            if (Utilities.isTablet(this)) {

                FragmentManager fragmentManager = getSupportFragmentManager();

                // Only the top back-stack entry is checked, so the settings pane is not pushed
                // again while it is already showing.
                int count = fragmentManager.getBackStackEntryCount();
                FragmentManager.BackStackEntry currentFragmentEntry = null;
                if (count > 0) {
                    currentFragmentEntry = fragmentManager.getBackStackEntryAt(count - 1);
                }

                if (currentFragmentEntry == null || !InstallationSettingsFragment.NAME.equals(currentFragmentEntry.getName())) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Tablets show settings in the detail container beside the pager; phones fall
                    // through to the base class handling.
                    transaction.replace(R.id.container_details, new InstallationSettingsTabletFragment());
                    transaction.addToBackStack(InstallationSettingsFragment.NAME);
                    transaction.commit();
                } else {
                    return super.onOptionsItemSelected(item);
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.dashboard;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so the subscriber methods below receive events
        // only while this screen is in front.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any exception from unregistering is caught and ignored, so pausing never fails here.
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent logoffMessageEvent) {
        Timber.d("======= logoff event" + logoffMessageEvent.toString());
        // Forwards the event's message text to handleLogoff, the same path that service-mode
        // detection uses.
        handleLogoff(logoffMessageEvent.getMessage());
    }

    @Subscribe
    public void notificationMessageEventAvailable(NotificationMessageEvent notificationMessageEvent) {
        // Messages are matched by exact text; any other notification is ignored.
        if (notificationMessageEvent.getMessage().equals("IntelliCenter is not responding."))
        {
            if (toolbarMenu != null) {
                MenuItem mi = toolbarMenu.findItem(R.id.action_lost_communication);
                if (mi != null) {
                    // show the icon on the UI thread and create the dialog only once
                    this.runOnUiThread(() -> {
                        mi.setVisible(true);
                        // The flag stays true until a responding message clears it, so a run of
                        // not-responding messages opens the status dialog just once.
                        if (!waitLogoffDialogShownOnce) {
                            waitLogoffDialogShownOnce = true;
                            communicationStatus();
                        }
                    });
                }
            }
        }
        else if (notificationMessageEvent.getMessage().equals("IntelliCenter is responding.")) {
            if (toolbarMenu != null) {
                MenuItem mi = toolbarMenu.findItem(R.id.action_lost_communication);
                if (mi != null) {
                    // hide the communication icon and allow the dialog to show again
                    this.runOnUiThread(() -> {
                        mi.setVisible(false);
                        waitLogoffDialogShownOnce = false;
                    });
                }
            }
        }
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent notifyListEvent) {
        try {
            // Every entity in the event is scanned; each one with the matching object name and a
            // SERVICE value of MANUAL or TIMOUT triggers a logoff, with AUTO assumed when the
            // parameter is absent.
            for (Entity equipment : notifyListEvent.entities) {
                if ("_5451".equals(equipment.getObjectName())) {

                    String serviceMode = equipment.getParamString("SERVICE", "AUTO");
                    if (serviceMode.equals("MANUAL") || serviceMode.equals("TIMOUT")) {
                        String message = "Service Mode On!!  Logged off.";
                        handleLogoff(message);
                    }
                }
            }
        } catch (Exception ex) {
            // Errors while reading entities are logged rather than thrown back to the bus.
            Timber.e(ex, "Failed to process notify list event");
        }
    }

    @Override
    public void handleMangeUsers() {
        Security security = new Security(this);
        // Non-admins get a toast instead of the user list.
        if(security.isAdmin()) {
            Intent intent = new Intent(this, UserListActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Sorry.  Only Administrators can Manage Users.", Toast.LENGTH_LONG).show();
        }
    }

    public void handleMangePools() {
        Intent intent = new Intent(this, ConnectionsActivity.class);
        // Clears activities above the connections screen, and finish() removes this dashboard from
        // the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
