/*
 * Shows the installation settings menu and opens the screen for the chosen entry. onCreateView
 * builds the list with an InstallationSettingsAdapter whose click handler switches on the
 * adapter's label constants. Light groups and System Configuration open only when Security allows
 * them and otherwise show a toast, while the other entries open directly. onResume rebinds the
 * rows each time the fragment returns.
 */
package com.garvovex.nextgen.presentation.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.settings.lightGroups.LightGroupsActivity;
import com.garvovex.nextgen.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationActivity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.presentation.settings.vacation.VacationActivity;
import com.garvovex.nextgen.util.DefaultItemDecorator;

/**
 * will display installation related configurations.<br>
 * Do not confuse with 'settings' for this app<br>
 * Access to light groups and system configuration is checked against Security
 */

public class InstallationSettingsFragment extends Fragment {

    public static final String NAME = InstallationSettingsFragment.class.getSimpleName();

    private InstallationSettingsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installation_settings, container, false);
        // setupList runs only when inflation returns a view; otherwise adapter stays null, which
        // onResume checks for.
        if (view != null) {
            setupList(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here, once the activity exists, and the code casts the host to
        // AppCompatActivity; a null action bar is skipped.
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.action_settings));
        }
    }

    private void setupList(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DefaultItemDecorator(context));
        // One Security instance is made per list setup, and its access checks run on each tap, not
        // once up front.
        Security security = new Security(context);
        // The cases use the same constants the adapter puts in its rows, so each row label maps to
        // exactly one case, and a label with no case does nothing.
        adapter = new InstallationSettingsAdapter(context, type -> {
            switch (type) {
                case InstallationSettingsAdapter.LIGHT_GROUPS:
                    if (security.hasGroupsAccess()) {
                        startActivity(new Intent(context, LightGroupsActivity.class));
                    } else {
                        Toast.makeText(context, "Sorry.. You do not have permission to access the lights", Toast.LENGTH_LONG).show();
                    }
                    break;
                case InstallationSettingsAdapter.SCHEDULES:
                    startActivity(new Intent(context, SchedulesActivity.class));
                    break;
                case InstallationSettingsAdapter.VACATION:
                    startActivity(new Intent(context, VacationActivity.class));
                    break;
                case InstallationSettingsAdapter.SYSTEM_CONFIGURATION:
                    if (security.hasSystemConfigAccess()) {
                        startSystemConfiguration();
                    } else {
                        Toast.makeText(context, "Sorry.. You do not have permission to access the system configuration", Toast.LENGTH_LONG).show();
                    }
                    break;
                case InstallationSettingsAdapter.CONNECTION_LOG:
                    startActivity(new Intent(context, ConnectionLogActivity.class));
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * A protected method, so a subclass can change how system configuration opens; it uses
     * getActivity() rather than the captured context.
     */
    protected void startSystemConfiguration() {
        startActivity(new Intent(getActivity(), SystemConfigurationActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the existing rows only; the row set, including whether Vacation is shown, stays
        // as the adapter built it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
