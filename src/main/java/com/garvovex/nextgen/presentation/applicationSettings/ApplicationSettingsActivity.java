/*
 * Hosts the settings screen: it inflates the activity layout and, only on first creation, adds an
 * ApplicationSettingsFragment with an empty argument bundle to the container view.
 */
package com.garvovex.nextgen.presentation.applicationSettings;

import android.os.Bundle;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.NextGenActivity;

public class ApplicationSettingsActivity extends NextGenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null) {

            Bundle arguments = new Bundle();
            ApplicationSettingsFragment fragment = new ApplicationSettingsFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();

        }
    }
}
