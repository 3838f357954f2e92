/*
 * Two-pane variant of HomeFragment: instead of forwarding clicks to the activity, it shows the
 * selected bucket in the container_details pane, or opens SchedulesActivity for schedules. The
 * selected position is saved in the instance state and restored in onActivityCreated, and the
 * first onResume reopens it, defaulting to position 0. The bus handlers are redeclared only so
 * they carry @Subscribe on this class and delegate to HomeFragment.
 */
package com.garvovex.nextgen.presentation.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetWeatherCurrentEvent;
import com.garvovex.nextgen.application.bus.events.GetWeatherEvent;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.adapter.HomeAdapter;
import com.garvovex.nextgen.presentation.settings.InstallationSettingsFragment;
import com.garvovex.nextgen.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationFragment;
import com.garvovex.nextgen.presentation.tabs.TabFragment;
import com.squareup.otto.Subscribe;

public class HomeTabletFragment extends HomeFragment {

    private static final String SELECTED_ITEM_BUNDLE_KEY = "selected_item_bundle_key";

    /**
     * True until the first onResume has opened the details pane for selectedItem.
     */
    private boolean firstStart = true;
    private int selectedItem = 0;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final FragmentManager supportFragmentManager = getFragmentManager();
        // Drop settings screens from the back stack before showing the new selection
        supportFragmentManager.popBackStackImmediate(InstallationSettingsFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        supportFragmentManager.popBackStackImmediate(SystemConfigurationFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // super is not called, so the activity's Callbacks are not used on tablets; the details
        // pane is filled directly.
        handleClick(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getInt(SELECTED_ITEM_BUNDLE_KEY);
        }
    }

    @Override
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        super.onNotifyListEvent(event);
    }

    @Override
    @Subscribe
    public void weatherEventAvailable(GetWeatherEvent weatherEvent) {
        super.weatherEventAvailable(weatherEvent);
    }

    @Override
    @Subscribe
    public void weatherEventAvailable(GetWeatherCurrentEvent weatherCurrentEvent) {
        super.weatherEventAvailable(weatherCurrentEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume has filled the adapter, so the stored position can be looked
        // up.
        if (firstStart) {
            handleClick(selectedItem);
            firstStart = false;
        }
        try {
            BusProvider.getInstance().register(this);
            BusProvider.getUInstance().register(this);
        } catch (Exception exp) {}
    }

    @Override
    public void onPause() {
        try {
            BusProvider.getInstance().unregister(this);
            BusProvider.getUInstance().unregister(this);
        } catch (Exception exp) {}
        super.onPause();
    }

    /**
     * Does nothing before the adapter exists; otherwise it records the position for
     * onSaveInstanceState and then opens it.
     */
    private void handleClick(int position) {
        HomeAdapter adapter = getAdapter();
        if (adapter != null) {
            selectedItem = position;
            EntityBucket entityBucket = adapter.getItem(position);
            if (entityBucket.getEntityBucketType().equals(EntityBucketType.SCHEDULES)) {
                //Schedule details view is android native, don't process it in tabbed view
                startActivity(new Intent(getContext(), SchedulesActivity.class));
            } else {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replacing instead of adding keeps a single details fragment in the pane.
                transaction.replace(R.id.container_details, TabFragment.newInstance(entityBucket));
                transaction.commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onActivityCreated, so the selection survives recreation.
        outState.putInt(SELECTED_ITEM_BUNDLE_KEY, selectedItem);
        super.onSaveInstanceState(outState);
    }
}
