/*
 * Shows and edits the security roles as a list whose first row is a header with two enable
 * switches and whose other rows are role entities read from the local database. onResume loads the
 * list through setupData, asks BackgroundService for a GETPARAMLIST of PERMIT objects and
 * subscribes to the bus, so each NotifyListEvent reloads the list from the database. Header
 * toggles are saved after a 3000 ms delay through startSaveTask, while timeout picks are saved at
 * once. Both kinds of save write the local database first and then send a SETPARAMLIST through
 * BackgroundService. handler and saveRunnable hold the one pending header save, shared by
 * startSaveTask, SaveRunnable and onDetach.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecurityConfigurationFragment extends BaseGeneralSettingsConfigurationFragment implements EntityConfigurationAdapter.OnItemClickListener {
    /**
     * Assigned by ButterKnife.bind in onCreateView, so it is null until the view exists; setupData
     * uses it when it first builds the adapter.
     */
    RecyclerView recyclerView;
    /**
     * aSecurity and gSecurity are reloaded from the database on every setupData call and read by
     * the header row binding, which checks each for null before use.
     */
    private Entity aSecurity;
    private Entity gSecurity;

    /**
     * Created once by setupData; later calls only swap its list.
     */
    private RolesEditAdapter adapter;

    /**
     * handler and saveRunnable describe the single pending delayed header save; saveRunnable is
     * null when none is pending or once it has run.
     */
    Handler handler;

    Runnable saveRunnable;
    /**
     * Kept apart from the ButterKnife binding so setupData can enable or dim it according to the
     * role count.
     */
    private Button addRoleButton;

    public static SecurityConfigurationFragment newInstance() {


        return new SecurityConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_configure_security, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Binds recyclerView and routes add_role clicks to addRoleClick; the same button is looked
        // up below again for its enabled state.
        ButterKnife.bind(this, view);
        addRoleButton = (Button) view.findViewById(R.id.add_role);
        return view;
    }

    /**
     * Fires only while registered, between onResume and onPause; each event reloads the entities
     * and the list from the database.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent e) {
        setupData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads what the database holds now, so the list is filled while the request below is
        // pending.
        setupData();

        requestParamList();
        Toast.makeText(getActivity(), "Please wait.. requesting data", Toast.LENGTH_LONG).show();

        try {
            // Paired with unregister in onPause; exceptions from either call are ignored.
            BusProvider.getUInstance().register(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void setupData() {
        // Both are fetched before the adapter update, so a header row bound afterwards sees the
        // current values.
        gSecurity = getDB().getEntity("U0000");
        aSecurity = getDB().getEntity("UFFFE");

        // The first call builds the adapter on the calling thread and relies on onCreateView
        // having already bound recyclerView.
        if (adapter == null) {
            adapter = new RolesEditAdapter(this, getDB().getAllTokens());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            // Later calls, such as those from NotifyListEvent, post the list swap to the UI
            // thread, since RecyclerView adapter changes belong there.
            getParentActivity().runOnUiThread(() -> {
                adapter.updateList(getDB().getAllTokens());
                adapter.notifyDataSetChanged();
            });
        }

        // At 9 or more entries from getAllTokens, the add button is disabled and dimmed to half
        // opacity; at 8 it stays enabled. The count comes from a fresh getAllTokens call, not from
        // the adapter's list with its extra header entry.
        if (getDB().getAllTokens().size() >= 9) {
            addRoleButton.setEnabled(false);
            addRoleButton.setAlpha(.5f);
        } else {
            addRoleButton.setEnabled(true);
            addRoleButton.setAlpha(1f);
        }
    }

    void addRoleClick() {
        // Opens SecurityConfigurationActivity without the extra_entity that onItemClick attaches.
        startActivity(new Intent(getParentActivity(), SecurityConfigurationActivity.class));
    }

    /**
     * Shows a header at position 0 and one row per role entity. A blank Entity is inserted at
     * index 0 of every list the adapter receives, to fill the header position, so getItemCount is
     * the role count plus one.
     */
    public class RolesEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int HEADER = 0;
        private final int ITEM = 1;

        private List<Entity> list;
        private EntityConfigurationAdapter.OnItemClickListener onItemClickListener;

        public RolesEditAdapter(EntityConfigurationAdapter.OnItemClickListener onItemClickListener, List<Entity> list) {
            this.onItemClickListener = onItemClickListener;
            this.list = list;

            // Inserts into the caller's list, so the list passed in gains the placeholder too.
            this.list.add(0, new Entity());
        }

        public void updateList(List<Entity> list) {
            // The old list is emptied before it is replaced, so any other holder of that list sees
            // it empty.
            this.list.clear();
            this.list = list;
            this.list.add(0, new Entity());
        }

        public List<Entity> getList() {
            return list;
        }

        public class ViewHolderHeader extends RecyclerView.ViewHolder {
            View securityContainer;
            CheckBox securityCheckbox;

            View gSecurityContainer;
            CheckBox gSecurityCheckbox;
            TextView gSecurityLabel;

            public ViewHolderHeader(View itemView) {
                super(itemView);

                // Fills the fields above through the matching _ViewBinding class, which throws if
                // a required view is missing.
                ButterKnife.bind(this, itemView);
            }


        }

        public class ViewHolderItem extends RecyclerView.ViewHolder {
            View root;

            EditText role;

            Button permissions_button;

            TextView permissions_text;

            EditText pin;

            EditText confirmPin;

            TextInputLayout pin_container;

            TextInputLayout confirmPin_container;

            Button durationButton;

            LinearLayout duration_container;

            Button deleteButton;

            public ViewHolderItem(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);
                // deleteButton is not part of the binding, so it is looked up here; a missing id
                // leaves it null.
                this.deleteButton = (Button) itemView.findViewById(R.id.delete_button);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            switch (viewType) {
                case HEADER:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_security_role, parent, false);
                    return new ViewHolderHeader(v);
                case ITEM:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_security_role, parent, false);
                    return new ViewHolderItem(v);
                // getItemViewType returns only HEADER or ITEM, so this branch is not reached.
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {

                case HEADER:
                    ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
                    // The security checkbox mirrors the aSecurity ENABLE param, read with false as
                    // the fallback. The gSecurity row is hidden only when that box is off and
                    // gSecurity exists.
                    if (aSecurity != null) {
                        holderHeader.securityCheckbox.setChecked(aSecurity.getParamBool("ENABLE", false));
                        if (!holderHeader.securityCheckbox.isChecked() && gSecurity != null) {
                            holderHeader.gSecurityContainer.setVisibility(View.GONE);
                            holderHeader.gSecurityLabel.setVisibility(View.GONE);
                        } else {
                            holderHeader.gSecurityContainer.setVisibility(View.VISIBLE);
                            holderHeader.gSecurityLabel.setVisibility(View.VISIBLE);

                        }
                    }
                    if (gSecurity != null) {
                        holderHeader.gSecurityCheckbox.setChecked(gSecurity.getParamBool("ENABLE", false));

                    }
                    // Listeners are set again on each bind and capture this holder, so a toggle
                    // acts on the views of the row shown now.
                    holderHeader.securityContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holderHeader.securityCheckbox.setChecked(!holderHeader.securityCheckbox.isChecked());
                            // Turning security off also hides and unchecks the gSecurity row and
                            // sets ENABLE to OFF on the in-memory gSecurity entity; the save below
                            // writes only aSecurity's ENABLE.
                            if (!holderHeader.securityCheckbox.isChecked()) {
                                holderHeader.gSecurityContainer.setVisibility(View.GONE);
                                holderHeader.gSecurityLabel.setVisibility(View.GONE);
                                holderHeader.gSecurityCheckbox.setChecked(false);
                                if (gSecurity != null)
                                    gSecurity.setParam("ENABLE", "OFF");
                            } else {
                                holderHeader.gSecurityContainer.setVisibility(View.VISIBLE);
                                holderHeader.gSecurityLabel.setVisibility(View.VISIBLE);
                            }
                            // false as the second argument makes the delayed save target
                            // aSecurity.
                            startSaveTask(holderHeader.securityCheckbox.isChecked(), false);
                        }
                    });

                    holderHeader.gSecurityContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            holderHeader.gSecurityCheckbox.setChecked(!holderHeader.gSecurityCheckbox.isChecked());

                            // true as the second argument makes updateSecurityHeader target the
                            // U0000 entity.
                            startSaveTask(holderHeader.gSecurityCheckbox.isChecked(), true);
                        }
                    });
                    break;
                case ITEM:
                    final ViewHolderItem holderItem = (ViewHolderItem) holder;
                    // Position indexes the list directly, because the placeholder at index 0
                    // shifts every role entity down by one.
                    final Entity entity = list.get(position);

                    holderItem.role.setText(entity.getParamString("SNAME"));

                    // The count is the length of the SHOMNU string, capped at the total from
                    // Security. Example: a length of 12 with a total of 10 shows "10 of 10", and a
                    // length of 0 shows the no_access text.
                    int permissions = entity.getParamString("SHOMNU").length();
                    int totalPermissions = new Security(getParentActivity()).getTotalPossiblePermissions();
                    if (permissions > totalPermissions) {
                        permissions = totalPermissions;
                    }
                    if (permissions == 0) {
                        holderItem.permissions_text.setText(R.string.no_access);
                    } else {
                        holderItem.permissions_text.setText(String.valueOf(permissions) + " of " + String.valueOf(totalPermissions));
                    }

                    holderItem.pin.setText(entity.getParamString("PASSWRD"));
                    holderItem.confirmPin.setText(entity.getParamString("PASSWRD"));
                    // Passes "5" as the fallback when TIMOUT is not set.
                    holderItem.durationButton.setText(entity.getParamString("TIMOUT", "5"));
                    holderItem.durationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getContext());
                            myAlertDialog.setTitle("Please Set Time");
                            // Offers 1 to 10; the chosen string is shown on the button and saved
                            // at once, without the header's 3000 ms delay.
                            final String[] times = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
                            myAlertDialog.setItems(times, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int which) {
                                    holderItem.durationButton.setText(times[which]);
                                    updateTimeout(entity, times[which]);
                                }
                            });

                            myAlertDialog.show();
                        }
                    });

                    // A tap opens the role for editing through onItemClick; a long press goes to
                    // onItemLongClick, which decides whether the role may be deleted.
                    holderItem.permissions_button.setOnClickListener(v -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(entity);
                        }
                    });

                    holderItem.permissions_button.setOnLongClickListener(v -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemLongClick(entity);
                            return true;
                        }
                        return false;
                    });

                    holderItem.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This path makes no STATIC check; the button itself is hidden for the
                            // UFFFE and U0000 rows below.
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.security_remove_role)
                                    .setMessage(R.string.security_remove_role_confirmation)
                                    .setPositiveButton("Yes", (dialog, which) -> {
                                        deleteEntityRole(entity);

                                        // The row is removed from the adapter's list on the UI
                                        // thread after deleteEntityRole returns.
                                        getParentActivity().runOnUiThread(() -> {
                                            adapter.getList().remove(entity);
                                            adapter.notifyDataSetChanged();
                                        });
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        }
                    });

                    // Each branch sets every visibility, enabled state and layout size, because a
                    // recycled holder may still carry another role's settings, such as the zero
                    // size of a hidden U0000 row.
                    if (entity.getObjectName().equals("UFFFE")) {
                        holderItem.role.setEnabled(false);
                        holderItem.deleteButton.setVisibility(View.GONE);

                        holderItem.pin_container.setVisibility(View.VISIBLE);
                        holderItem.confirmPin_container.setVisibility(View.VISIBLE);
                        holderItem.duration_container.setVisibility(View.VISIBLE);

                        // On this role the PIN and timeout can be edited, while its name,
                        // permissions and deletion are locked.
                        holderItem.permissions_button.setEnabled(false);
                        holderItem.permissions_button.setAlpha(.5f);
                        RecyclerView.LayoutParams fixedParams = (RecyclerView.LayoutParams) holderItem.itemView.getLayoutParams();
                        fixedParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        fixedParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                        holderItem.itemView.setLayoutParams(fixedParams);
                        holderItem.itemView.setVisibility(View.VISIBLE);

                    } else if (entity.getObjectName().equals("U0000")) {
                        holderItem.role.setEnabled(false);
                        holderItem.deleteButton.setVisibility(View.GONE);
                        holderItem.pin_container.setVisibility(View.GONE);
                        holderItem.confirmPin_container.setVisibility(View.GONE);
                        holderItem.duration_container.setVisibility(View.GONE);
                        holderItem.permissions_button.setEnabled(true);
                        holderItem.permissions_button.setAlpha(1f);


                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holderItem.itemView.getLayoutParams();
                        // The U0000 row shows only when its own ENABLE and gSecurity's ENABLE are
                        // both true; otherwise it is shrunk to 0 by 0 and hidden.
                        if (entity.getParamBool("ENABLE", false) && gSecurity != null && gSecurity.getParamBool("ENABLE", false)) {
                            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                            holderItem.itemView.setVisibility(View.VISIBLE);
                        } else {
                            params.height = 0;
                            params.width = 0;
                            holderItem.itemView.setVisibility(View.GONE);
                        }
                        holderItem.itemView.setLayoutParams(params);

                    } else {
                        holderItem.role.setEnabled(true);
                        holderItem.deleteButton.setVisibility(View.VISIBLE);
                        holderItem.pin_container.setVisibility(View.VISIBLE);
                        holderItem.confirmPin_container.setVisibility(View.VISIBLE);
                        holderItem.duration_container.setVisibility(View.VISIBLE);
                        holderItem.permissions_button.setEnabled(true);
                        holderItem.permissions_button.setAlpha(1f);
                        RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) holderItem.itemView.getLayoutParams();
                        itemParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        itemParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                        holderItem.itemView.setLayoutParams(itemParams);
                        holderItem.itemView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is a role row.
            return (position == 0) ? HEADER : ITEM;
        }

    }

    @Override
    public void onItemClick(Entity entity) {
        Intent intent = new Intent(getContext(), SecurityConfigurationActivity.class);
        intent.putExtra("extra_entity", entity);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(Entity entity) {
        // Roles flagged STATIC, and the UFFFE and U0000 roles, cannot be deleted; any other role
        // gets the same confirm-and-remove flow as the row's delete button.
        if (!entity.getParamBool("STATIC") && !entity.getObjectName().equals("UFFFE") && !entity.getObjectName().equals("U0000")) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.security_remove_role)
                    .setMessage(R.string.security_remove_role_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        deleteEntityRole(entity);

                        getParentActivity().runOnUiThread(() -> {
                            adapter.getList().remove(entity);
                            adapter.notifyDataSetChanged();
                        });
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content), "Cannot delete this role")
                    .show();
        }

    }

    private void updateSecurityHeader(boolean check, boolean gsecurity) {
        // Builds a fresh Entity that carries only ENABLE, so the stored entity's other params are
        // not part of this update. When gsecurity is false, aSecurity must be non-null or this
        // throws.
        Entity nsecurity = null;
        if (gsecurity) {
            nsecurity = new Entity("U0000");

        } else {
            nsecurity = new Entity(aSecurity.getObjectName());
        }
        nsecurity.setParam("ENABLE", check);
        // The local database is written before the SETPARAMLIST message is handed to
        // BackgroundService.
        getDB().saveEntities(Collections.singletonList(nsecurity));
        ObjectListMessage objectListMessageUpdate = new ObjectListMessage();
        objectListMessageUpdate.setCommand("SETPARAMLIST");
        objectListMessageUpdate.getObjectList().add(nsecurity);
        Intent sendParamsIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        sendParamsIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        sendParamsIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessageUpdate);
        getContext().startService(sendParamsIntent);
    }

    private void updateTimeout(Entity curEntity, String timout) {
        // Like updateSecurityHeader, this sends a partial entity holding only the name and TIMOUT.
        Entity nEntity = new Entity();
        nEntity.setObjectName(curEntity.getObjectName());
        nEntity.setParam("TIMOUT", timout);
        getDB().saveEntities(Collections.singletonList(nEntity));
        ObjectListMessage objectListMessageUpdate = new ObjectListMessage();
        objectListMessageUpdate.setCommand("SETPARAMLIST");
        objectListMessageUpdate.getObjectList().add(nEntity);
        Intent sendParamsIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        sendParamsIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        sendParamsIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessageUpdate);
        getContext().startService(sendParamsIntent);
    }

    /**
     * Asks BackgroundService for the listed keys of every object matching OBJTYP=PERMIT, with ALL
     * as the object name; nothing here waits for the answer.
     */
    private void requestParamList() {
        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("GETPARAMLIST");
        objectListMessage.setCondition("OBJTYP=PERMIT");

        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SNAME");
        keys.add("ENABLE");
        keys.add("PASSWRD");
        keys.add("SHOMNU");
        keys.add("TIMOUT");

        RequestObject reqObject = new RequestObject();
        reqObject.setObjectName("ALL");
        reqObject.getKeys().addAll(keys);

        objectListMessage.addToObjectList(reqObject);

        Intent sendParamsIntent = new Intent(getParentActivity(), BackgroundService.class);
        sendParamsIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", objectListMessage);
        sendParamsIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        // Started with the parent activity as context, while the update methods use the
        // application context.
        startService(sendParamsIntent);
    }

    @Override
    public void refreshData() {
        setupData();
        requestParamList();

    }

    /**
     * One delayed header save; it records the checkbox state to write and whether it targets
     * gSecurity.
     */
    private class SaveRunnable implements Runnable {

        boolean isSecurity, isGSecurity;

        public SaveRunnable(boolean isSecurity, boolean isGSecurity) {
            this.isSecurity = isSecurity;
            this.isGSecurity = isGSecurity;
        }

        @Override
        public void run() {
            // Clears the shared field only if it still points here, so a newer pending save posted
            // in the meantime is kept.
            if (saveRunnable == this)
                saveRunnable = null;
            saveAction(isSecurity, isGSecurity);
        }
    }

    /**
     * Cancels any pending save before posting a new one; a pending save for the other checkbox is
     * run at once. With repeated toggles of one checkbox inside 3000 ms, only the last state is sent.
     */
    private void startSaveTask(boolean isSecurity, boolean isGSecurity) {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            // A pending save for the other checkbox runs synchronously here, and its run clears
            // saveRunnable before the new one is stored. Example: toggling security at 0 ms and
            // gSecurity at 1000 ms sends the first save at 1000 ms and the second at 4000 ms.
            if (((SaveRunnable) saveRunnable).isGSecurity != isGSecurity)
                saveRunnable.run();
        }
        // The new Handler uses the calling thread's looper; the click listeners call this method
        // on the UI thread.
        handler = new Handler();
        saveRunnable = new SaveRunnable(isSecurity, isGSecurity);
        handler.postDelayed(saveRunnable, 3000);
    }

    private void saveAction(boolean isSecurity, boolean isGSecurity) {
        updateSecurityHeader(isSecurity, isGSecurity);
        // Re-requests the param list after each save so the list can pick up the stored values.
        requestParamList();
    }

    @Override
    public void onDetach() {
        // Runs a pending save at once instead of dropping it, so a toggle made less than 3000 ms
        // before detach is still stored and sent.
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
        super.onDetach();
    }

}
