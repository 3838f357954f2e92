/*
 * Edits one body's name, capacity, spa manual-heat flag and six circuit shortcuts in a dialog,
 * then sends the changes as a SETPARAMLIST message to BackgroundService and asks for that body's
 * params again. newInstance adds the dialog to the activity's fragment manager with the body in
 * its arguments. On its first resume the dialog reads that body and fills the views created in
 * onCreateDialog. ShortcutHandler keeps the six spinners consistent through the shared
 * selectedCircuits set, so a circuit chosen in one spinner drops out of the other five. Capacity
 * and the manual-heat state are copied into the arguments bundle on save and read back after
 * recreation.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.bodies;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.request.RequestObject;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.BodyMapper;
import com.garvovex.nextgen.presentation.view.ParamControllerView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;
import com.garvovex.nextgen.util.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BodyConfigureDialog extends DialogFragment {

    private static final String EXTRA_BODY = "extra_body";
    /**
     * Object name of the placeholder "---" circuit; a slot holding it counts as unassigned, and
     * the placeholder is never added to selectedCircuits.
     */
    private static final String EMPTY_OBJ_NAME = "00000";
    private Entity body;
    private EditText name;
    private ParamControllerView capacity;
    private CheckBox manualHeatCheckbox;
    private View manualHeatContainer;
    /**
     * Every circuit that may be assigned, loaded in setup; each spinner shows this list minus what
     * the other spinners hold.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    /**
     * Circuits currently assigned to any slot; membership depends on Entity's equals and hashCode.
     */
    private Set<Entity> selectedCircuits = new HashSet<>();
    private Entity emptyCircuit;
    private ShortcutHandler shortcutHandler;
    /**
     * Mirrors the checkbox: a click on the container flips this value and pushes it to the
     * checkbox.
     */
    private boolean manualHeatEnabled;

    public static BodyConfigureDialog newInstance(FragmentActivity activity) {
        return newInstance(activity, null);
    }

    /**
     * Returns null when there is no fragment manager. Without a body no arguments are set, which
     * later leaves Save disabled and skips setup. commitAllowingStateLoss lets the add go through
     * even after the activity has saved its state.
     */
    public static BodyConfigureDialog newInstance(FragmentActivity activity, Entity body) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return null;
        }
        BodyConfigureDialog dialog = new BodyConfigureDialog();
        if (body != null) {
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_BODY, body);
            dialog.setArguments(args);
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "bodyConfigDialog");
        ft.commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_configure_body, null);

        List<AppCompatSpinner> spinners = new ArrayList<>();
        spinners.add((AppCompatSpinner) dialogView.findViewById(R.id.shortcut1));
        spinners.add((AppCompatSpinner) dialogView.findViewById(R.id.shortcut2));
        spinners.add((AppCompatSpinner) dialogView.findViewById(R.id.shortcut3));
        spinners.add((AppCompatSpinner) dialogView.findViewById(R.id.shortcut4));
        spinners.add((AppCompatSpinner) dialogView.findViewById(R.id.shortcut5));
        spinners.add((AppCompatSpinner) dialogView.findViewById(R.id.shortcut6));

        shortcutHandler = new ShortcutHandler(spinners);

        name = (EditText) dialogView.findViewById(R.id.name);
        capacity = (ParamControllerView) dialogView.findViewById(R.id.capacity_control);
        manualHeatCheckbox = (CheckBox) dialogView.findViewById(R.id.manual_heat_checkbox);
        manualHeatContainer = dialogView.findViewById(R.id.manual_heat_container);
        // The whole row toggles the flag, so the field rather than the checkbox's own state drives
        // the value.
        manualHeatContainer.setOnClickListener(view -> {
            manualHeatEnabled = !manualHeatEnabled;
            manualHeatCheckbox.setChecked(manualHeatEnabled);
        });

        // Save gets a null listener here because AlertDialog would dismiss on any click;
        // setupDialogButtons replaces it with one that can keep the dialog open when the name is
        // empty.
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", (dialog, which) -> dismiss())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Without arguments there is nowhere to keep the entered values
        if (getArguments() == null) {
            return;
        }
        // Stored in the arguments bundle, which survives recreation, so updateValues can restore
        // them.
        getArguments().putLong("capacity", capacity.getCurrentValue());
        getArguments().putBoolean("manualHeatCheckbox", manualHeatCheckbox.isChecked());
    }

    private void updateBody() {
        // A fresh entity holding only the body's object name carries just the edited params, not
        // the whole stored body.
        Entity params = new Entity(body.getObjectName());
        updateEntityParams(params);

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(params);

        Intent serviceIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        serviceIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", message);

        getContext().startService(serviceIntent);
    }

    private void updateEntityParams(Entity params) {
        params.setParam("SNAME", name.getText().toString());
        params.setParam("VOL", Long.valueOf(capacity.getCurrentValue()));
        // MANUAL is sent only for SPA bodies, matching setup, which hides the checkbox for other
        // subtypes.
        if (body.getSubType().equals("SPA")) {
            params.setParam("MANUAL", manualHeatCheckbox.isChecked());
        }

        // Slots 0 and 1 map to PRIM and SEC and slots 2 to 5 map to ACT1 to ACT4, the same order
        // setup reads through BodyMapper.getCircuitAtPosition.
        params.setParam("PRIM", shortcutHandler.getCircuitObjNameAt(0));
        params.setParam("SEC", shortcutHandler.getCircuitObjNameAt(1));
        params.setParam("ACT1", shortcutHandler.getCircuitObjNameAt(2));
        params.setParam("ACT2", shortcutHandler.getCircuitObjNameAt(3));
        params.setParam("ACT3", shortcutHandler.getCircuitObjNameAt(4));
        params.setParam("ACT4", shortcutHandler.getCircuitObjNameAt(5));
    }

    private void requestParams() {
        // Re-requests this body's params right after the update message has been sent.
        ObjectListMessage<RequestObject> message = BodyMapper.createRequestParamMessage(body.getObjectName());
        Intent commandServiceIntent = new Intent(getActivity(), BackgroundService.class);
        commandServiceIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        commandServiceIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        getActivity().startService(commandServiceIntent);
    }

    /**
     * Owns the six spinner slots: entities[i] is the circuit shown in slot i, null until something
     * is set, and adapters[i] is that slot's list.
     */
    private class ShortcutHandler {
        private List<AppCompatSpinner> spinners;
        private Entity[] entities = new Entity[6];
        private ArrayAdapter[] adapters = new ArrayAdapter[6];

        ShortcutHandler(List<AppCompatSpinner> spinnersList) {
            this.spinners = spinnersList;
            for (int i = 0; i < 6; i++) {
                AppCompatSpinner spinner = spinners.get(i);
                ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(0));
                adapters[i] = adapter;
                spinner.setAdapter(adapter);
                final int pos = i;
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // This also fires when updateAdapters calls setSelection; the equals check
                        // keeps a reselection of the same circuit from repeating the update.
                        Entity selectedEntity = (Entity) adapters[pos].getItem(position);
                        if (selectedEntity != null && !selectedEntity.equals(entities[pos])) {
                            Entity unselected = entities[pos];
                            entities[pos] = selectedEntity;
                            onCircuitSelected(unselected, selectedEntity);
                        }
                    }
                });
            }
        }

        private void onCircuitSelected(Entity unselected, Entity selected) {
            // Example: slot 2 changes from circuit A to the placeholder, so nothing is added, A is
            // removed, and A shows up again in every spinner.
            if (!selected.getObjectName().equals(EMPTY_OBJ_NAME)) {
                selectedCircuits.add(selected);
            }

            selectedCircuits.remove(unselected);

            updateAdapters();
        }

        /**
         * Null or placeholder circuits leave the slot's entity null, and that spinner then shows
         * the placeholder at index 0.
         */
        void setCircuit(int location, Entity circuit) {
            if (circuit == null || circuit.getObjectName().equals(EMPTY_OBJ_NAME)) {
                return;
            }

            selectedCircuits.add(circuit);
            entities[location] = circuit;
            updateAdapters();
        }

        /**
         * Each slot's list is rebuilt from getAvailableCircuits with the placeholder first, then
         * the slot's own circuit, then the unassigned rest. Example: with A in slot 0 and B in
         * slot 1, slot 0 shows ---, A and the circuits other than A and B, and setSelection picks
         * index 1.
         */
        void updateAdapters() {
            for (int i = 0; i < 6; i++) {
                Entity currentEntity = entities[i];
                List<Entity> availableCircuits = getAvailableCircuits(currentEntity);
                ArrayAdapter adapter = adapters[i];
                adapter.clear();
                adapter.addAll(availableCircuits);
                adapter.notifyDataSetChanged();

                if (currentEntity != null) {
                    spinners.get(i).setSelection(availableCircuits.indexOf(currentEntity));
                }
            }
        }

        /**
         * For a slot set to "---" this returns EMPTY_OBJ_NAME, so that slot is sent as the
         * placeholder name.
         */
        String getCircuitObjNameAt(int pos) {
            return entities[pos].getObjectName();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog to 90% of the activity's width.
        Utilities.setDialogWidth(getActivity(), getDialog(), 0.90f);

        // AlertDialog creates its buttons only once shown, so this runs in onResume rather than in
        // onCreateDialog.
        setupDialogButtons();

        // body stays null only until setup reads it, so setup and the restore run once per
        // instance and a later resume keeps the edited values.
        if (body == null) {
            setup();

            updateValues();
        }
    }

    private void updateValues() {
        if (getArguments() == null) {
            return;
        }
        // A value of -1 means nothing was saved yet, and the values from setup stay.
        long cap = getArguments().getLong("capacity", -1);
        boolean manualHeat = getArguments().getBoolean("manualHeatCheckbox", false);

        if (cap != -1) {
            capacity.setCurrentValue(cap);
            manualHeatEnabled = manualHeat;
            manualHeatCheckbox.setChecked(manualHeatEnabled);
        }
    }

    private void setupDialogButtons() {
        AlertDialog dialog = (AlertDialog) getDialog();
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Without a body there is nothing to save to, so Save stays off.
        okButton.setEnabled(getArguments() != null);
        // An empty name keeps the dialog open with an error; otherwise the update is sent, params
        // are requested again and the dialog closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(name.getText().toString())) {
                    name.requestFocus();
                    name.setError(getString(R.string.login_error_field_required));
                    return;
                }
                updateBody();
                requestParams();
                dismiss();
            }
        });
    }

    private void setup() {
        // Does something only when there is a body argument; without one the views keep their
        // layout defaults.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(EXTRA_BODY)) {
            body = (Entity) arguments.getSerializable(EXTRA_BODY);

            allCircuits = getDb().getAllCircuitsForBodies();
            // Placeholder shown as "---", put at the top of every spinner list.
            emptyCircuit = new Entity(EMPTY_OBJ_NAME, "", "", "---");
            manualHeatEnabled = body.getParamBool("MANUAL");
            manualHeatCheckbox.setChecked(manualHeatEnabled);

            name.setText(body.getName());
            // Capacity is bounded to 1 to 999999 before the stored VOL, defaulting to 0, is
            // applied.
            capacity.setValues(1, 999999);
            capacity.setCurrentValue(body.getParamLong("VOL", 0));

            for (int i = 0; i < 6; i++) {
                shortcutHandler.setCircuit(i, BodyMapper.getCircuitAtPosition(body, i, getDb()));
            }
            // Each setCircuit call already refreshes the adapters; this final call also fills them
            // when every slot is empty.
            shortcutHandler.updateAdapters();

            if (!body.getSubType().equals("SPA")) {
                manualHeatContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: when the slot's current entity is the placeholder, it is not moved, so the list is
     * the placeholder followed by the unassigned circuits.
     */
    private List<Entity> getAvailableCircuits(Entity currentEntity) {
        List<Entity> list = new ArrayList<>();
        list.addAll(allCircuits);
        list.removeAll(selectedCircuits);
        // currentEntity is itself in selectedCircuits and was removed above, so it is added back
        // at index 0 before the placeholder pushes it to index 1.
        if (currentEntity != null && !currentEntity.getObjectName().equals(EMPTY_OBJ_NAME)) {
            list.remove(currentEntity);
            list.add(0, currentEntity);
        }
        list.add(0, emptyCircuit);
        return list;
    }

    private NextGenDB getDb() {
        NextGenApplication app = (NextGenApplication) getActivity().getApplication();
        return app.getDB();
    }
}
