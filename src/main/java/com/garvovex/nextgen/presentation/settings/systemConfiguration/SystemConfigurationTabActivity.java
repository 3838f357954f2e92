/*
 * Shows one configuration section as swipeable tabs: the section title passed in the start intent
 * picks, subject to Security permissions, an ordered list of EntityBuckets, and
 * SystemConfigurationTabAdapter turns that same list into one fragment and tab per bucket. The
 * floating action button opens an add or configure screen for whichever bucket is on the current
 * page. While resumed, the activity listens for database changes and Otto logoff events. A
 * database change refreshes the remotes menu title and the notification badge on the main thread.
 * Status messages flagged SHOMNU ON are pushed once per object name for the life of the activity
 * instance.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.chemistry.ChemistryConfigureActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigureActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups.HeaterGroupConfigurationActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.heaters.HeaterAddActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps.AddNewPumpActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.remotes.RemotesConfigurationActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.presentation.view.SpaRemotesDialogFragment;
import com.garvovex.nextgen.util.DialogFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SystemConfigurationTabActivity extends NextGenActivity {

    /**
     * Puts the section title under the configuration-type extra; setupBuckets switches on this
     * exact string, so it should be one of the SystemConfigurationType titles, and any other value
     * opens the screen with no tabs.
     */
    public static Intent getStartIntent(Context context, String systemConfigurationType) {
        Intent intent = new Intent(context, SystemConfigurationTabActivity.class);
        intent.putExtra("com.garvovex.nextgen.extra.EXTRA_CONFIGURATION_TYPE", systemConfigurationType);
        return intent;
    }

    /**
     * Set in onCreateOptionsMenu and null until the framework first builds the menu; refreshViews
     * and the delayed badge update both catch the exception a null menu causes.
     */
    private Menu toolbarMenu;
    private CoordinatorLayout root;

    private ViewPager pager;
    private SystemConfigurationTabAdapter adapter;

    /**
     * Cached result of the last refreshViews: true when no remote has ENABLE set to OFF, including
     * when there are no remotes at all. It chooses the menu title and is passed to the remotes
     * dialog.
     */
    private boolean allRemotesAreEnabled = false;

    private FloatingActionButton floatingActionButton;

    /**
     * Number of status messages whose MODE is not "2", recomputed by each checkForStatusMessages
     * and read later by the delayed badge update.
     */
    private int badgeCount = 0;
    /**
     * Bound to the main looper, so posted view updates run on the UI thread whatever thread the
     * database notifies from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Object names of status messages already pushed; kept for the activity's lifetime, so each
     * name is shown at most once, even across pause and resume.
     */
    private ArrayList<Object> statusMessagesMemory = new ArrayList<>();

    /**
     * Defines tab order: index i is both ViewPager page i and the bucket the FAB acts on while
     * page i is selected.
     */
    private ArrayList<EntityBucket> buckets = new ArrayList<>();

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Posted rather than called directly because refreshViews touches menu items, and the
            // thread that calls onChanged is not known here.
            handler.post(() -> refreshViews());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_configuration_tabs);

        // setupBuckets must run before setupTabs because the adapter and the offscreen limit are
        // built from the filled list; the FAB listener reads pager only at click time, after
        // setupTabs has assigned it.
        setupButtons();
        setupBuckets();
        setupToolbar();
        setupTabs();
    }

    private void setupButtons() {
        root = (CoordinatorLayout) findViewById(R.id.root);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(view -> {
            // The selected page index picks the bucket, which relies on buckets and the adapter
            // sharing one list in the same order.
            switch (buckets.get(pager.getCurrentItem()).getEntityBucketType()) {
                case HEATERS:
                    // A heater needs a body, so with zero bodies in the database an error snackbar
                    // is shown instead of the add screen.
                    if (((NextGenApplication) getApplication()).getDB().getAllBodies().size() > 0) {
                        startActivity(new Intent(SystemConfigurationTabActivity.this, HeaterAddActivity.class));
                    } else
                        DialogFactory.showErrorSnackBar(SystemConfigurationTabActivity.this, root, "Please, Create Body !!!").show();
                    break;
                case HEATER_GROUPS:
                    startActivity(new Intent(SystemConfigurationTabActivity.this, HeaterGroupConfigurationActivity.class));
                    break;
                case BODY:
                    break;
                case VALVES:
                    break;
                case COVERS:
                    break;
                case CHEMISTRY:
                    startActivity(new Intent(SystemConfigurationTabActivity.this, ChemistryConfigureActivity.class));
                    break;
                case CIRCUITS:
                    Toast.makeText(this, "Cannot create circuits", Toast.LENGTH_SHORT).show();
                    break;
                case CIRCUITS_FEATURES:
                    startActivity(new Intent(SystemConfigurationTabActivity.this, CircuitFeaturesConfigureActivity.class));
                    break;
                case CIRCUIT_GROUP:
                    break;
                case PUMPS:
                    startActivity(new Intent(SystemConfigurationTabActivity.this, AddNewPumpActivity.class));
                    break;
                case REMOTES:
                    startActivity(new Intent(SystemConfigurationTabActivity.this, RemotesConfigurationActivity.class));
                    break;
                case PERSONAL_INFO:
                    Toast.makeText(this, "Cannot create personal info", Toast.LENGTH_SHORT).show();
                    break;
                case LOCATION:
                    Toast.makeText(this, "Cannot create location", Toast.LENGTH_SHORT).show();
                    break;
                case SECURITY:
                    Toast.makeText(this, "Cannot create security", Toast.LENGTH_SHORT).show();
                    break;
                case ADVANCED_SETTINGS:
                    Toast.makeText(this, "Cannot create advanced settings", Toast.LENGTH_SHORT).show();
                    break;
            }
        });
    }

    private void setupBuckets() {
        // Read back with getSerializableExtra and cast; this works because getStartIntent stored a
        // String, which is Serializable. A missing extra gives null, and switching on a null
        // String throws NullPointerException.
        String systemConfigurationType = (String) getIntent().getSerializableExtra("com.garvovex.nextgen.extra.EXTRA_CONFIGURATION_TYPE");

        // One Security object answers every permission check below; a tab left out here gets
        // neither a page nor a FAB action.
        Security security = new Security(this);

        // Each case appends buckets in tab order. Example: "Circuits" for a user with features
        // access but no groups access yields [CIRCUITS, CIRCUITS_FEATURES], which is two tabs.
        switch (systemConfigurationType) {
            case "General Settings":
                buckets.add(new EntityBucket(EntityBucketType.PERSONAL_INFO));
                buckets.add(new EntityBucket(EntityBucketType.LOCATION));
                buckets.add(new EntityBucket(EntityBucketType.NOTIFICATIONS));
                if (security.hasAdvancedSettingsAccess())
                    buckets.add(new EntityBucket(EntityBucketType.ADVANCED_SETTINGS));
                // The Security tab appears for admins or whenever isLocal() is true, independent
                // of advanced settings access.
                if (security.isAdmin() || security.isLocal())
                    buckets.add(new EntityBucket(EntityBucketType.SECURITY));
                break;
            case "Circuits":
                buckets.add(new EntityBucket(EntityBucketType.CIRCUITS));
                if (security.hasFeaturesAccess())
                    buckets.add(new EntityBucket(EntityBucketType.CIRCUITS_FEATURES));
                if (security.hasGroupsAccess())
                    buckets.add(new EntityBucket(EntityBucketType.CIRCUIT_GROUP));
                break;
            case "Bodies":
                buckets.add(new EntityBucket(EntityBucketType.BODY));
                break;
            case "Chemistry control":
                buckets.add(new EntityBucket(EntityBucketType.CHEMISTRY));
                break;
            case "Other equipment":
                buckets.add(new EntityBucket(EntityBucketType.VALVES));
                buckets.add(new EntityBucket(EntityBucketType.HEATERS));
                buckets.add(new EntityBucket(EntityBucketType.HEATER_GROUPS));
                buckets.add(new EntityBucket(EntityBucketType.COVERS));
                break;
            case "Pumps":
                buckets.add(new EntityBucket(EntityBucketType.PUMPS));
                break;
            case "Remotes":
                buckets.add(new EntityBucket(EntityBucketType.REMOTES));
                break;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.system_configuration));

        setSupportActionBar(toolbar);

        // The title color shows the connection mode, local or remote, read from the stored
        // preference only when the activity is created.
        if (PreferenceSettings.getInstance(this).isLocalConnection())
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        else
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
    }

    private void setupTabs() {
        adapter = new SystemConfigurationTabAdapter(getSupportFragmentManager(), buckets);

        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(adapter);
        // Keeps every page alive, so swiping between tabs does not recreate fragments; the limit
        // grows with the bucket count.
        pager.setOffscreenPageLimit(buckets.size());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer and bus registrations are paired with the unregistrations in onPause, so
        // database changes and logoff events are ignored while the activity is not in the
        // foreground.
        getDB().registerObserver(dataSetObserver);
        BusProvider.getUInstance().register(this);
        // Rebuilding the menu calls onCreateOptionsMenu, which runs refreshViews again to resync
        // the remotes title.
        invalidateOptionsMenu();
        checkForStatusMessages();
    }

    @Override
    public void onPause() {
        getDB().unregisterObserver(dataSetObserver);
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent message) {
        Timber.d("======= logoff event" + message.toString());
        handleLogoff(message.getMessage());
    }

    private void refreshViews() {
        List<Entity> allRemotes = getDB().getAllRemotes();

        // Starts true and flips to false at the first remote whose ENABLE is OFF; with an empty
        // remotes list it stays true.
        allRemotesAreEnabled = true;

        for (Entity remote : allRemotes) {
            if (remote.getParamString("ENABLE").equals("OFF")) {
                allRemotesAreEnabled = false;
                break;
            }
        }

        // Before onCreateOptionsMenu has stored the menu, toolbarMenu is null; the exception is
        // logged and the title update is skipped, and menu creation runs this method again later.
        try {
            MenuItem item = toolbarMenu.findItem(R.id.enable_disable_spa_sides_remotes);

            if (allRemotesAreEnabled) {
                item.setTitle(getString(R.string.disable_spa_sides_remotes));
            } else {
                item.setTitle(getString(R.string.enable_spa_sides_remotes));
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }

        // A data change may add status messages, so the badge and push check run after every
        // refresh.
        checkForStatusMessages();
    }

    //Handle ToolBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_installation_settings, menu);
        // Stored before refreshViews so the remotes item can be found on this first pass.
        toolbarMenu = menu;
        refreshViews();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Security security = new Security(this);

        switch (item.getItemId()) {
            case R.id.action_manageUsers:
                // User management is refused in local mode before any permission is checked.
                if (PreferenceSettings.getInstance(this).isLocalConnection())
                    Toast.makeText(getApplication(), "Not Supported In Local Mode", Toast.LENGTH_LONG).show();
                else if (security.hasUserPortalAccess())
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
            case android.R.id.home:
                handleLogin();
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(SystemConfigurationTabActivity.this, NotificationsActivity.class));
                return true;
            case R.id.enable_disable_spa_sides_remotes:
                // Only users with system config access get the dialog; everyone else sees a toast.
                if (security.hasSystemConfigAccess()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // Passes the flag cached by the last refreshViews. It is refreshed when the
                    // menu is created and whenever the database reports a change.
                    SpaRemotesDialogFragment fragment = SpaRemotesDialogFragment.newInstance(allRemotesAreEnabled);
                    // Adding to the back stack lets the back key dismiss the dialog; show commits
                    // the transaction.
                    ft.addToBackStack(null);
                    fragment.show(ft, "remotes_dialog");
                } else
                    Toast.makeText(getApplication(), "Sorry.. You do not have permission to enable/disable remotes", Toast.LENGTH_LONG).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Status Messages
    private void checkForStatusMessages() {
        List<Entity> statusMessages = getDB().getAllStatusMessages();

        // Stored in the field, so a runnable still waiting to run reads the newest count if
        // another check happened in the meantime.
        badgeCount = getAlertsWarningsAndErrorsCount(statusMessages);

        // Runs 500 ms later on the main thread. Any exception, such as toolbarMenu still being
        // null, is caught and dropped, leaving the badge as it was.
        handler.postDelayed(() -> {
            try {
                // A positive count draws the bell with a red badge showing the number; zero
                // removes the badge.
                if (badgeCount > 0) {
                    ActionItemBadge.update(this, toolbarMenu.findItem(R.id.action_notifications),
                            getResources().getDrawable(R.drawable.ic_bell),
                            ActionItemBadge.BadgeStyles.RED.getStyle().setCorner(15), badgeCount);
                } else {
                    ActionItemBadge.update(toolbarMenu.findItem(R.id.action_notifications), null);
                }
            } catch (Exception e) {
            }
        }, 500);

        // Pushes only messages with SHOMNU ON whose object name has not been shown yet, recording
        // the name first so later checks skip it.
        for (Entity message : statusMessages)
            if (message.getParamString("SHOMNU").equals("ON") && !statusMessagesMemory.contains(message.getObjectName())) {
                statusMessagesMemory.add(message.getObjectName());
                show_notification_as_push(message, findViewById(android.R.id.content));
            }
    }

    /**
     * Counts every message whose MODE is not "2"; a missing MODE defaults to "" and is counted.
     * Example: messages with MODE "1", "2" and none give a count of 2.
     */
    private int getAlertsWarningsAndErrorsCount(List<Entity> statusMessages) {
        int count = 0;

        for (Entity statusMessage : statusMessages)
            if (!statusMessage.getParamString("MODE", "").equals("2"))
                count++;

        return count;
    }

    /**
     * Returns the button wired in setupButtons; what its click does depends on the page selected
     * at click time.
     */
    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }
}
