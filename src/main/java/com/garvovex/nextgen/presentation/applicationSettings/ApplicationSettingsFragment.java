/*
 * Shows app and build version details and a server selector that starts disabled, with its Save
 * and Cancel buttons hidden. Repeated taps on the server label reveal those buttons and enable the
 * spinner. Save stores a changed server on the hosting NextGenActivity, then either logs the user
 * off or closes the activity. The view fields set in onCreateView are used later by
 * onActivityCreated, which fills the spinner and preselects the activity's current server.
 */
package com.garvovex.nextgen.presentation.applicationSettings;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenFragment;

import java.util.ArrayList;
import java.util.Date;

public class ApplicationSettingsFragment extends NextGenFragment {
	private Spinner settingsServerSelector;
	private ArrayAdapter adapter;
	private View settingsForm;
	/**
	 * Counts taps on the server label for the lifetime of this fragment instance and is never
	 * reset.
	 */
	private int clicks = 0;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the spinner reference is already set; the spinner stays
		// disabled until the label has been tapped enough times.
		settingsServerSelector.setEnabled(false);
		settingsServerSelector.setClickable(false);

		// Entries are added in a fixed order, and the initial selection is found by matching the
		// activity's current server string against them with getPosition.
		adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
		adapter.add(getString(R.string.intellicenter_url));
		adapter.add(getString(R.string.dev_url));
		adapter.add(getString(R.string.qc_url));
		adapter.add(getString(R.string.uat_url));
		adapter.add(getString(R.string.intellicenter_url2));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		settingsServerSelector.setAdapter(adapter);
		settingsServerSelector.setSelection(adapter.getPosition(((NextGenActivity) getActivity()).getSelectedServer()));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		settingsForm = rootView.findViewById(R.id.settings_form);
		settingsServerSelector = (Spinner) rootView.findViewById(R.id.server_selection);
		settingsServerSelector.setEnabled(false);
		final Button saveBtn = (Button) settingsForm.findViewById(R.id.btn_save);
		// The comparison ignores case, so a selection that differs from the current server only in
		// letter case counts as unchanged and just closes the activity. A real change is stored
		// first; then a logged-in user is logged off through handleLogoff, and otherwise the
		// screen simply closes.
		saveBtn.setOnClickListener((View v) -> {
			if (!((NextGenActivity) getActivity()).getSelectedServer()
					.equalsIgnoreCase((String) settingsServerSelector.getSelectedItem())) {
				((NextGenActivity) getActivity()).setSelectedServer((String) settingsServerSelector.getSelectedItem());
				if (PreferenceSettings.getInstance(getActivity()).getLoggedInStatus()) {
					((NextGenActivity) getActivity()).handleLogoff("");
				}
				else {
					getActivity().finish();
				}
			} else {
				getActivity().finish();
			}
		});
		// Both buttons start hidden, and only the server label's tap handler shows them.
		saveBtn.setVisibility(View.GONE);


		final Button cancelBtn = (Button) settingsForm.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener((View v) -> getActivity().finish() );
		cancelBtn.setVisibility(View.GONE);



		TextView textViewApp = (TextView)rootView.findViewById(R.id.version_app);
		TextView textViewBuild = (TextView)rootView.findViewById(R.id.version_build);
		TextView textViewDate = (TextView)rootView.findViewById(R.id.build_date);



		textViewApp.setText("App version is 44");
		textViewBuild.setText("Build version is 4.4");
		// The build date is a fixed millisecond timestamp, not the time the app runs. It is
		// formatted with a 12-hour clock and an AM/PM marker.
		textViewDate.setText("Date build " + DateFormat.format("yyyy-MM-dd hh:mm:ss a", new Date(1583961700893L)));

		TextView textViewICVersion = (TextView) rootView.findViewById(R.id.ic_version);

		// The version line is read from one stored entity; if that entity is absent, the row is
		// hidden rather than left blank.
		Entity programFileEntity = NextGenApplication.getInstance().getDB().getEntity("_5451");
		if (programFileEntity != null) {
			textViewICVersion.setText(programFileEntity.getParamString("VER"));
		}
		else textViewICVersion.setVisibility(View.GONE);

		// Tapping the server label more than three times unlocks server selection
		TextView textViewServerTag = (TextView)rootView.findViewById(R.id.server_label);
		textViewServerTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clicks++;
				// Because the test is clicks > 3, taps one to three do nothing and the fourth tap
				// shows both buttons and enables the spinner. Later taps repeat the same steps
				// with no further effect.
				if (clicks > 3) {
					saveBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.VISIBLE);
					settingsServerSelector.setEnabled(true);
				}

			}
		});
		return rootView;
	}
}
