/*
 * Shows a dialog with a number picker for the LOTMP parameter of one entity and sends the picked
 * value back as a SETPARAMLIST message. showDialog stores the object name in the argument bundle.
 * onCreate uses that name to load the entity, so it must run before onCreateDialog, which reads
 * the entity. onCreateDialog fills the picker from LOTMP and remembers the unit preference. When
 * the unit is ENGLISH, the value first passes through Utilities.convertCtoF. onClick converts the
 * picked value back using the remembered unit, so both steps agree even if the preference changes
 * while the dialog is open.
 */
package com.garvovex.nextgen.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenDialogFragment;
import com.garvovex.nextgen.util.Utilities;

public class SetPointDialog extends NextGenDialogFragment implements DialogInterface.OnClickListener {

    private static final String ARGS_OBJECT_NAME = "object_name";
    public static final String FRAGMENT_TAG = "SET_POINT_DIALOG";

    /**
     * These are the picker bounds for the ENGLISH unit. In any other unit they pass through
     * Utilities.convertFtoC and then the int cast, which drops the fraction.
     */
    private static final int MIN_TEMP_F = 40;
    private static final int MAX_TEMP_F = 104;

    private Entity entity;

    private NumberPicker setPointPicker;
    /**
     * This is read once in onCreateDialog and reused by onClick, so the value sent back is
     * converted by the same rule the picker was filled with.
     */
    private String initialUnitOfMeasurement;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        final String objectName = args.getString(ARGS_OBJECT_NAME);
        entity = getDB().getEntity(objectName);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_set_point_title, entity.getName()));

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_set_point, null);

        setPointPicker = (NumberPicker) view.findViewById(R.id.set_point_picker);

        //get set point value
        String lotmpValue = entity.getParamString("LOTMP");
        // LOTMP must hold a number string here, because Float.parseFloat throws
        // NumberFormatException otherwise.
        float setPointValue = Float.parseFloat(lotmpValue);

        //get unit of measurement
        initialUnitOfMeasurement = PreferenceSettings.getInstance(getApplicationContext()).getUnitOfMeasurement();

        //initialize set values based on unit of measurement
        final String unitOfMeasurementEnglish = "ENGLISH";
        if (initialUnitOfMeasurement.equals(unitOfMeasurementEnglish)) {
            setPointPicker.setMinValue(MIN_TEMP_F);
            setPointPicker.setMaxValue(MAX_TEMP_F);

            //convert Celsius to Fahrenheit
            setPointValue = Utilities.convertCtoF(setPointValue);
            // The int cast truncates toward zero, so 77.9 shows as 77. NumberPicker clamps a value
            // outside the bounds to the nearest bound.
            setPointPicker.setValue((int) setPointValue);
        } else {
            setPointPicker.setMinValue((int) (Utilities.convertFtoC(MIN_TEMP_F))); //convert Fahrenheit to Celsius
            setPointPicker.setMaxValue((int) (Utilities.convertFtoC(MAX_TEMP_F))); //convert Fahrenheit to Celsius
            setPointPicker.setValue((int) setPointValue);
        }

        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_set_point_button_set, this);

        return builder.create();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // A fresh entity carries only the object name, so the message sets LOTMP and no other
            // parameter.
            final Entity updateEntity = new Entity(entity.getObjectName());

            final String unitOfMeasurementEnglish = "ENGLISH";
            // ENGLISH picks are converted back and sent as Float.toString text with a decimal
            // part, such as 25.0. Other picks are sent as plain integers, so 22 becomes "22".
            final String updateValue = initialUnitOfMeasurement.equals(unitOfMeasurementEnglish) ?
                    Float.toString(Utilities.convertFtoC(setPointPicker.getValue())) :
                    Integer.toString(setPointPicker.getValue());

            updateEntity.setParam("LOTMP", updateValue);
            ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
            objectListMessage.setCommand("SETPARAMLIST");
            objectListMessage.getObjectList().add(updateEntity);
            sendUpdate(objectListMessage);
        }

        // This runs whichever button was pressed.
        dismiss();
    }

    /**
     * The object name travels in the argument bundle, which onCreate reads back, including when
     * the fragment is recreated.
     */
    public static void showDialog(final FragmentManager manager, final String objectName) {
        final SetPointDialog dialog = new SetPointDialog();

        final Bundle args = new Bundle();
        args.putString(ARGS_OBJECT_NAME, objectName);

        showDialog(dialog, args, manager, FRAGMENT_TAG);
    }

    public static void dismissDialog(final FragmentManager manager) {
        dismissDialog(manager, FRAGMENT_TAG);
    }
}
