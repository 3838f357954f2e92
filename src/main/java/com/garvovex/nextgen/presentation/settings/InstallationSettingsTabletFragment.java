package com.garvovex.nextgen.presentation.settings;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationFragment;

/**
 * Tablet version of the installation settings, shown in container_details beside the dashboard.
 * System configuration opens in the same pane instead of a new activity; HomeTabletFragment pops
 * both back-stack entries when another dashboard item is chosen.
 */
public class InstallationSettingsTabletFragment extends InstallationSettingsFragment {

    @Override
    protected void startSystemConfiguration() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container_details, new SystemConfigurationFragment())
                .addToBackStack(SystemConfigurationFragment.NAME)
                .commit();
    }
}
