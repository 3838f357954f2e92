/*
 * Lists status messages from the database, newest first, with a spinner that filters them by their
 * MODE value. Choosing a filter sets mode_filter and rebuilds the list at once, and RefreshTimer
 * rebuilds it every five seconds between onResume and onPause. Each rebuild reads fresh rows and
 * installs a new NotificationListAdapter rather than updating the old one.
 */
package com.garvovex.nextgen.presentation.applicationSettings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.adapter.NotificationListAdapter;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class NotificationsActivity extends NextGenActivity {
    private Spinner spinner_notifications;

    private ListView listView_notifications;
    private TextView empty;
    private NotificationListAdapter notificationListAdapter;
    private Toolbar toolbar;
    private NotificationsActivity mContext;
    /**
     * -1 means no filter. Otherwise only rows whose MODE parses to this value are shown: 0 for
     * Alerts and 1 for Warnings.
     */
    private int mode_filter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        // Setup toolbar.
        toolbar = (Toolbar) findViewById(R.id.tool_bar_notifications);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.notifications));
        mContext = this;

        //Check for local or remote connection.
        if (PreferenceSettings.getInstance(this).isLocalConnection() == true) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local)); // Highlight local connection.
        } else
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));

        listView_notifications = (ListView) findViewById(R.id.listView_notifications);
        spinner_notifications = (Spinner) findViewById(R.id.spinner_notifications);

        empty = (TextView) findViewById(R.id.empty);
        empty.setVisibility(View.GONE);

        // From here on the ListView controls this view's visibility, showing it whenever the list
        // has no rows.
        listView_notifications.setEmptyView(empty);

        // Spinner Drop down elements
        String[] notification_filter = new String[]{"All", "Alerts", "Warnings"};
        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, notification_filter);
        // Drop down layout style - list view with radio button
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner_notifications.setAdapter(spinnerAdapter);

        spinner_notifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Positions follow the array order above: 0 is All, 1 Alerts and 2 Warnings. Any
                // other position falls back to no filter.
                switch (position) {
                    case 0:
                        mode_filter = -1;   // All
                        break;
                    case 1:
                        mode_filter = 0;    // Alerts
                        break;
                    case 2:
                        mode_filter = 1;    // Warnings
                        break;
                    default:
                        mode_filter = -1;// All
                        break;
                }
                // Rebuilds immediately, so a new filter takes effect without waiting for the
                // timer. The spinner's initial selection also arrives through this callback.
                update_views_notifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private RefreshTimer refreshTimer;

    /**
     * A one-shot 5000 ms countdown whose onFinish refreshes the list and starts the same timer
     * again, giving a repeating five-second refresh until cancel is called.
     */
    public class RefreshTimer extends CountDownTimer {

        public RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            update_views_notifications();
            // Restarts through the field, so cancelling refreshTimer in onPause stops the loop.
            refreshTimer.start();
        }
    }

    private void update_views_notifications() {
        Timber.d("Updating views...");
        List<Entity> lilt_notifications = getDB().getAllStatusMessages();

        if (mode_filter != -1) {
            // Iterates from the end so that removing index i does not shift rows not yet checked.
            // Integer.valueOf throws NumberFormatException on a non-numeric MODE.
            for (int i = lilt_notifications.size() - 1; i >= 0; i--) {
                if (Integer.valueOf(lilt_notifications.get(i).getParamString("MODE")) != mode_filter) {
                    lilt_notifications.remove(i);
                }
            }
        }

        // Newest first
        Collections.sort(lilt_notifications, (entity1, entity2) -> Long.valueOf(entity2.getParamString("TIME")).compareTo(Long.valueOf(entity1.getParamString("TIME"))));

        // The list is now sorted by TIME, parsed as a long, in descending order, so TIME 200 comes
        // before TIME 100. A fresh adapter replaces the previous one on every refresh.
        notificationListAdapter = new NotificationListAdapter(this, lilt_notifications);
        listView_notifications.setAdapter(notificationListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new timer is created on each resume, so the five-second cycle restarts from zero
        // whenever the screen returns.
        refreshTimer = new RefreshTimer(5000, 5000);
        refreshTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops the refresh loop while the screen is paused; any exception from cancel is
            // ignored.
            refreshTimer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items into the menu.
        return true;
    }
}
