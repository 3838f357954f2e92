/*
 * Turns the ordered bucket list from SystemConfigurationTabActivity into ViewPager pages. The page
 * count is the list size, and the bucket type at each position selects both the configuration
 * fragment and the tab title. As a FragmentStatePagerAdapter, it asks getItem for a new fragment
 * whenever a page must be created and keeps only the saved state of pages it destroys. The list is
 * the activity's own instance, so its order is also the order the activity's floating action
 * button uses to decide what to add.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.advancedSettings.AdvancedSettingsConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.bodies.BodyConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.chemistry.ChemistryConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.circuitGroups.CircuitGroupConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.circuits.CircuitConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.covers.CoverConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups.HeaterGroupConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.heaters.HeaterConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.location.LocationConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.notifications.NotificationsConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.personalInfo.PersonalInfoConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps.PumpsConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.remotes.RemotesConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.SecurityConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.valves.ValvesConfigurationFragment;

import java.util.ArrayList;

public class SystemConfigurationTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Replaced by the constructor argument; the adapter keeps a reference to the caller's list
     * rather than a copy, so positions here match the activity's buckets.
     */
    private ArrayList<EntityBucket> allBuckets = new ArrayList<>();

    /**
     * The list should already be filled in display order; the activity builds this adapter only
     * after setupBuckets.
     */
    public SystemConfigurationTabAdapter(FragmentManager fm, ArrayList<EntityBucket> allBuckets) {
        super(fm);
        this.allBuckets = allBuckets;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment through its newInstance factory; the pager, not this
        // adapter, keeps hold of it.
        switch (allBuckets.get(position).getEntityBucketType()) {
            case HEATERS:
                return HeaterConfigurationFragment.newInstance();
            case HEATER_GROUPS:
                return HeaterGroupConfigurationFragment.newInstance();
            case BODY:
                return BodyConfigurationFragment.newInstance();
            case VALVES:
                return ValvesConfigurationFragment.newInstance();
            case COVERS:
                return CoverConfigurationFragment.newInstance();
            case CHEMISTRY:
                return ChemistryConfigurationFragment.newInstance();
            case CIRCUITS:
                return CircuitConfigurationFragment.newInstance();
            case CIRCUITS_FEATURES:
                return CircuitFeaturesConfigurationFragment.newInstance();
            case CIRCUIT_GROUP:
                return CircuitGroupConfigurationFragment.newInstance();
            case PUMPS:
                return PumpsConfigurationFragment.newInstance();
            case REMOTES:
                return RemotesConfigurationFragment.newInstance();
            case PERSONAL_INFO:
                return PersonalInfoConfigurationFragment.newInstance();
            case LOCATION:
                return LocationConfigurationFragment.newInstance();
            case SECURITY:
                return SecurityConfigurationFragment.newInstance();
            case ADVANCED_SETTINGS:
                return AdvancedSettingsConfigurationFragment.newInstance();
            case NOTIFICATIONS:
                return NotificationsConfigurationFragment.newInstance();
        }

        return null;
    }

    @Override
    public int getCount() {
        // If the list size changes, the pager notices only after notifyDataSetChanged is called on
        // this adapter, as the PagerAdapter contract requires.
        return allBuckets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are fixed English strings keyed by bucket type; TabLayout.setupWithViewPager in
        // the activity shows them as tab labels. For example, a CIRCUITS_FEATURES bucket is
        // labelled "Feature Circuits".
        EntityBucket bucket = allBuckets.get(position);

        switch (bucket.getEntityBucketType()) {
            case HEATERS:
                return "Heaters";
            case HEATER_GROUPS:
                return "Heater Groups";
            case BODY:
                return "Bodies";
            case VALVES:
                return "Valves";
            case COVERS:
                return "Covers";
            case CHEMISTRY:
                return "Chemistry";
            case CIRCUITS:
                return "Circuits";
            case CIRCUITS_FEATURES:
                return "Feature Circuits";
            case CIRCUIT_GROUP:
                return "Circuit Groups";
            case PUMPS:
                return "Pumps";
            case REMOTES:
                return "Remotes";
            case PERSONAL_INFO:
                return "Personal Info";
            case LOCATION:
                return "Location";
            case SECURITY:
                return "Security";
            case ADVANCED_SETTINGS:
                return "Advanced Settings";
            case NOTIFICATIONS:
                return "Notifications";
            case FEATURES:
                return "Features";
            case LIGHTS:
                return "Lights";
            case HISTORY:
                return "History";
        }

        return null;
    }
}
