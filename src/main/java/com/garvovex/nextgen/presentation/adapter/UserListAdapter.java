/*
 * Shows property users as rows with a name, an invite-status icon and a selection checkbox,
 * keeping a ViewHolder in each row's tag so a recycled row skips the view lookups. Selection is
 * stored on each PropertyUser rather than on the row. Each checkbox click recounts the selected
 * users to enable or disable the fragment's delete button. The checkbox is hidden for the user
 * whose name matches the username stored in preferences.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.PropertyUser;
import com.garvovex.nextgen.presentation.manageUsers.UserListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserListAdapter extends ArrayAdapter<PropertyUser> {

	/**
	 * This is the same list handed to ArrayAdapter, so clear and addAll in refreshUsers change
	 * what getSelectedUsers scans.
	 */
	private ArrayList<PropertyUser> userList;
	private UserListFragment fragment;
	private final LayoutInflater layoutInflater;
	private final Context context;

	/**
	 * The drawables are loaded once here and shared by all rows instead of being fetched on each
	 * bind.
	 */
	private final Drawable statusAccepted;
	private final Drawable statusBounced;
	private final Drawable statusExpired;
	private final Drawable statusNoResponse;
	private final Drawable statusSelf;

	// Constructor
	public UserListAdapter(Context context, ArrayList userList, UserListFragment fragment) {
		super(context, 0, userList);
		this.userList = userList;
		this.fragment = fragment;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		statusAccepted = context.getResources().getDrawable(R.drawable.ic_checkbox_green);
		statusBounced = context.getResources().getDrawable(R.drawable.ic_invite_bounced);
		statusExpired = context.getResources().getDrawable(R.drawable.ic_mobile_alert);
		statusNoResponse = context.getResources().getDrawable(R.drawable.ic_invite_no_reponse);
		statusSelf = context.getResources().getDrawable(R.drawable.ic_checkbox_green);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PropertyUser user = getItem(position);
		ViewHolder holder;
		PreferenceSettings settings = PreferenceSettings.getInstance(getContext());

		// inflate row view if there is none to reuse
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_user, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.text1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.label.setText(user.userName);
		// A reused row shows this user's own selection.
		holder.checkBox.setChecked(user.isSelected());
		// The status must equal the upper-case form exactly; any other value, including lower case
		// or null, shows the no-response icon.
		if ("accepted".toUpperCase().equals(user.details.getStatus())) {
			holder.label.setCompoundDrawablesWithIntrinsicBounds(statusAccepted, null, null, null);
		} else if ("bounced".toUpperCase().equals(user.details.getStatus())) {
			holder.label.setCompoundDrawablesWithIntrinsicBounds(statusBounced, null, null, null);
		} else if ("expired".toUpperCase(Locale.ROOT).equals(user.details.getStatus())) {
			holder.label.setCompoundDrawablesWithIntrinsicBounds(statusExpired, null, null, null);
		} else {
			holder.label.setCompoundDrawablesWithIntrinsicBounds(statusNoResponse, null, null, null);
		}

		// The listener is replaced on every bind so it captures this row's current user; a
		// listener left over from the recycled row's previous user would toggle the wrong entry.
		holder.checkBox.setOnClickListener( v -> {
			user.setSelected(((CheckBox) v).isChecked());
			if (getSelectedUsers().size() > 0) {
				fragment.setDeleteButtonEnabled(true);
			} else {
				fragment.setDeleteButtonEnabled(false);
			}
		});

		holder.checkBox.setTag(user);

		//don't allow the self user to be deleted
		if(settings.getUsername().equals(user.userName)){
			// VISIBLE must be set in the other branch because a recycled row may earlier have
			// shown the self user.
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Replaces the whole contents; each selection stays on its PropertyUser object, so it carries
	 * over only if the same objects are passed back in.
	 */
	public void refreshUsers(List<PropertyUser> newList){
		clear();
		addAll(newList);
		notifyDataSetChanged();
	}
	
	public void clearList() {
		this.clear();
	}

	/**
	 * Builds a new list on each call, in list order; an empty result is what disables the delete
	 * button.
	 */
	public ArrayList<PropertyUser> getSelectedUsers() {
		ArrayList<PropertyUser> selectedUsers = new ArrayList<PropertyUser>();
		for (PropertyUser user : userList) {
			if (user.isSelected()) {
				selectedUsers.add(user);
			}
		}
		return selectedUsers;
	}

	private static class ViewHolder {
		public TextView label;
		public CheckBox checkBox;
	}

}
