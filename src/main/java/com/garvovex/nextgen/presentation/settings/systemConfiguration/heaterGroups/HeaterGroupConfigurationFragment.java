/*
 * Shows heater groups in a list screen by plugging a heater-group row binder and a long-press
 * delete flow into the shared configuration-fragment base. Refreshing sends BackgroundService a
 * parameter-list request for heater groups, while the rows come from the local database through
 * getEntitiesFromDB. The binder built in getAdapterBinder is kept so onDetach can send its queued
 * saves. The menu-visibility flag decides whether onResume updates the data.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class HeaterGroupConfigurationFragment extends BaseConfigurationFragment {
	/**
	 * Set only from setMenuVisibility and read in onResume, so a resume updates data only when
	 * this page last reported its menu as visible.
	 */
	boolean visible;
	private HeaterGroupDetailAdapterBinder adapterBinder;
	private EntityConfigurationAdapter.OnItemClickListener onItemClickListener =
			new EntityConfigurationAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(Entity entity) {
				}

				@Override
				public void onItemLongClick(Entity entity) {
					// An entity whose STATIC parameter is true cannot be removed. Any other entity
					// needs a confirmation dialog, and only Yes passes it to deleteEntity.
					if (entity.getParamBool("STATIC")) {
						DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content),
								"Cannot delete this heater").show();
					}
					else {
						new AlertDialog.Builder(getContext())
								.setTitle(R.string.heater_remove_heater_group)
								.setMessage(R.string.heater_remove_heater_group_confirmation)
								.setPositiveButton("Yes", (dialog, which) -> deleteEntity(entity))
								.setNegativeButton("No", null)
								.show();
					}
				}
			};

	public static HeaterGroupConfigurationFragment newInstance() {
		return new HeaterGroupConfigurationFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Keeps the soft keyboard hidden when the screen opens, even though each row holds an
		// editable name field.
		getParentActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View v = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
		// Fills the list, empty-view and swipe-refresh fields declared by the base fragment from
		// the inflated layout.
		recyclerView = (RecyclerView) v.findViewById(R.id.list);
		emptyView = (TextView) v.findViewById(R.id.empty_view);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

		return v;
	}


	private void onRefreshData() {

		// One request object named ALL carries the six parameter keys. The condition limits
		// results to objects with OBJTYP HEATER and SUBTYP HCOMBO.
		ObjectListMessage msg = new ObjectListMessage<>();
		msg.setCommand("GETPARAMLIST");
		msg.setCondition("OBJTYP=HEATER&SUBTYP=HCOMBO");
		List<String> keys = new ArrayList<>();
		keys.add("SUBTYP");
		keys.add("OBJTYP");
		keys.add("SNAME");
		keys.add("DLY");
		keys.add("ACT");
		keys.add("STATIC");
		RequestObject robj = new RequestObject();
		robj.setObjectName("ALL");
		robj.getKeys().addAll(keys);
		msg.addToObjectList(robj);

		Intent bgSvc = new Intent(getParentActivity(), BackgroundService.class);
		bgSvc.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", msg);
		bgSvc.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
		// The message travels as an intent extra under the action BackgroundService handles;
		// nothing here waits for a reply.
		startService(bgSvc);
	}

	@Override
	public EntityAdapterBinder getAdapterBinder() {
		// Each call builds a new binder over the parent activity, with this fragment as the
		// database provider, and keeps the newest one so onDetach can use it.
		return adapterBinder = new HeaterGroupDetailAdapterBinder(getParentActivity(), this);
	}

	@Override
	public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	@Override
	public List<Entity> getEntitiesFromDB() {
		return getDB().getAllHeaterGroups();
	}

	@Override
	public void refreshData() {
		onRefreshData();
	}

	@Override
	public void onDetach() {
		// Sends every save still waiting on its delay before the fragment detaches, so edits made
		// in the last few seconds still go out.
		adapterBinder.onDetachAction();
		super.onDetach();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		visible = menuVisible;

	}

	@Override
	public void onResume() {
		super.onResume();

		if (visible) {
			updateData();
		}
	}
}
