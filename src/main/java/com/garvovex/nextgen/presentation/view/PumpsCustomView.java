/*
 * A pump speed control card with title, value field, unit label, optional plus and minus buttons
 * and an optional RPM/GPM switch. It is built from constructor arguments, and unit fixes the unit
 * of every step. The value is kept in both RPM and GPM form through Utilities conversions, so
 * flipping the switch only swaps which stored number is displayed. The plus and minus buttons and
 * the Enter key read the typed text, change the value and start BackgroundService with a
 * SETPARAMLIST message. That message carries the field's text as the circuit's SPEED parameter.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.SetCommand;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;
import com.garvovex.nextgen.util.Utilities;

import timber.log.Timber;

public class PumpsCustomView extends FrameLayout {

    /**
     * Set only by the full constructor. It is used to start the service and to show the error
     * snackbar.
     */
    private Context context;
    /**
     * Only its object name is used, to address the update sent to the service.
     */
    private Entity circuitEntity;
    private LinearLayout linearLayout_pumps_custom_controler_container, linearLayout_pumps_custom_control;
    private TextView textView_pumps_custom_controller_title, textView_pumps_controller_units_label, textView_pumps_custom_controller_left_switch, textView_pumps_custom_controller_right_switch;
    private ImageButton imageButton_pumps_custom_controller_plus, imageButton_pumps_custom_controller_minus;
    private EditText editText_pumps_custom_controller_current_value;
    private Switch switch_pumps_custom_controller;
    private String title = "";
    /** A view inflated from XML has no circuit, so it keeps "NONE" and shows no control. */
    private String unit = "NONE";
    private String switch_left_title;
    private String switch_right_title;
    private int background_resource;
    private int current_value;
    private double current_values_as_gpm;
    private int min_value;
    private int max_value;
    /**
     * The RPM step. GPM values step by 1.
     */
    private int STEP_SIZE = 5;
    private boolean show_switch;
    private boolean hide_plus_minus_buttons = false;
    /**
     * Both forms of the value as last set by init or a button press. The switch listener displays
     * one of them, and the buttons keep them in sync.
     */
    private int initial_value_rpm=0, initial_value_gpm=0;

    public PumpsCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PumpsCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Stores every argument before initView() runs, because initView() reads these fields to
     * choose visibility, switch position and the initial conversions.
     */
    public PumpsCustomView(Entity circuitEntity, Context context, String title, int background_resource, int value, int min_value, int max_value, String unit,
                           boolean show_switch, String label_left, String label_right, boolean hide_plus_minus_buttons) {
        super(context);
        this.context = context;
        this.circuitEntity = circuitEntity;
        this.title = title;
        this.background_resource = background_resource;
        this.current_value = value;
        this.max_value = max_value;
        this.min_value = min_value;
        this.unit = unit;
        this.show_switch = show_switch;
        this.switch_left_title = label_left;
        this.switch_right_title = label_right;
        this.hide_plus_minus_buttons = hide_plus_minus_buttons;
        initView();
    }

    private void initView() {
        View rootNode = null;
        rootNode = View.inflate(getContext(), R.layout.pumps_custom_controller, null);
        textView_pumps_custom_controller_title = (TextView) rootNode.findViewById(R.id.textView_pumps_custom_controller_title);
        linearLayout_pumps_custom_controler_container = (LinearLayout) rootNode.findViewById(R.id.linearLayout_pumps_custom_controler_container);
        linearLayout_pumps_custom_control = (LinearLayout) rootNode.findViewById(R.id.linearLayout_pumps_custom_control);
        imageButton_pumps_custom_controller_minus = (ImageButton) rootNode.findViewById(R.id.imageButton_pumps_custom_controller_minus);
        imageButton_pumps_custom_controller_plus = (ImageButton) rootNode.findViewById(R.id.imageButton_pumps_custom_controller_plus);
        editText_pumps_custom_controller_current_value = (EditText) rootNode.findViewById(R.id.editText_pumps_custom_controller_current_value);
        textView_pumps_controller_units_label = (TextView) rootNode.findViewById(R.id.textView_pumps_controller_units_label);
        textView_pumps_custom_controller_left_switch = (TextView) rootNode.findViewById(R.id.textView_pumps_custom_controller_left_switch);
        textView_pumps_custom_controller_right_switch = (TextView) rootNode.findViewById(R.id.textView_pumps_custom_controller_right_switch);
        switch_pumps_custom_controller = (Switch) rootNode.findViewById(R.id.switch_pumps_custom_controller);

        // Any unit other than "RPM", including "NONE", is treated as GPM when deriving the other
        // form.
        if(unit.equals("RPM")) {
            initial_value_rpm = current_value;
            initial_value_gpm = (int) Utilities.rpm_to_gpm(initial_value_rpm);
        } else {
            initial_value_gpm = current_value;
            initial_value_rpm = (int) Utilities.gpm_to_rpm(initial_value_gpm);
        }

        Timber.d("initial value as RPM = " + initial_value_rpm);
        Timber.d("initial value as GMP = " + initial_value_gpm);

        // handle initialization if there is no visible control
        if(unit.equals("NONE")) {
            linearLayout_pumps_custom_control.setVisibility(View.GONE);
        }

        // 2 labels on the left and right and units based on the switch position
        if(show_switch == false) {
            switch_pumps_custom_controller.setVisibility(View.GONE);
            textView_pumps_custom_controller_right_switch.setVisibility(View.GONE);
            textView_pumps_custom_controller_left_switch.setVisibility(View.GONE);
        } else {
            // Checked means GPM. The switch listener is attached only further down, so setting the
            // position here runs no handler.
            if(unit.equals("RPM")) {
                // leave switch as is in layout, with left label
                switch_pumps_custom_controller.setChecked(false);
            } else {
                // switch to right label
                switch_pumps_custom_controller.setChecked(true);
            }
        }

        if(hide_plus_minus_buttons == true) {
            imageButton_pumps_custom_controller_plus.setVisibility(View.GONE);
            imageButton_pumps_custom_controller_minus.setVisibility(View.GONE);
        }

        // The label starts with the constructor's unit, and later only the switch listener
        // rewrites it, to "GPM" or "RPM".
        textView_pumps_controller_units_label.setText(unit);
        linearLayout_pumps_custom_controler_container.setBackgroundResource(background_resource);
        textView_pumps_custom_controller_title.setText(title);
        editText_pumps_custom_controller_current_value.setText(String.valueOf(current_value));

        // convert RPM to GPM
        current_values_as_gpm = Utilities.rpm_to_gpm(current_value);
        textView_pumps_custom_controller_left_switch.setText(switch_left_title);
        textView_pumps_custom_controller_right_switch.setText(switch_right_title);

        imageButton_pumps_custom_controller_plus.setOnClickListener(v -> {
            // Flipping the switch back to the unit's own position first fires the switch listener.
            // That rewrites the field with the stored value in the unit's terms, so the read below
            // never parses a number in the other unit.
            if(show_switch) {
                switch_pumps_custom_controller.setChecked(!unit.equals("RPM"));
            }
            Integer typed_value = read_current_value();
            // Empty or non-numeric text leaves everything unchanged and sends nothing.
            if(typed_value == null) {
                return;
            }
            current_value = typed_value;
            int step = unit.equals("RPM") ? STEP_SIZE : 1;

            // The guard uses the step of the unit. With max 100 and unit RPM, 95 steps to 100
            // and 96 does not step.
            if(current_value >(max_value-step)) {
                return;
            }

            // The new value is converted so the other form stays consistent for the next switch
            // flip.
            if(unit.equals("RPM")) {
                current_value = current_value+STEP_SIZE;
                initial_value_rpm = current_value;
                initial_value_gpm = (int) Utilities.rpm_to_gpm(initial_value_rpm);
            } else {
                current_value++;
                initial_value_gpm = current_value;
                initial_value_rpm = (int) Utilities.gpm_to_rpm(initial_value_gpm);
            }
            editText_pumps_custom_controller_current_value.setText(String.valueOf(current_value));
            // Sends the text just written, which now equals current_value.
            server_update();
        });
        // The minus button mirrors the plus button: the same switch resync, read and bounds check,
        // but stepping down.
        imageButton_pumps_custom_controller_minus.setOnClickListener(v -> {
            if(show_switch) {
                switch_pumps_custom_controller.setChecked(!unit.equals("RPM"));
            }

            Integer typed_value = read_current_value();
            if(typed_value == null) {
                return;
            }
            current_value = typed_value;
            int step = unit.equals("RPM") ? STEP_SIZE : 1;
            // Mirrors the plus guard: with min 0 and unit RPM, any value below 5 does not step down.
            if(current_value <(min_value+step)) {
                return;
            }

            if(unit.equals("RPM")) {
                current_value = current_value-STEP_SIZE;
                initial_value_rpm = current_value;
                initial_value_gpm = (int) Utilities.rpm_to_gpm(initial_value_rpm);
            } else {
                current_value--;
                initial_value_gpm = current_value;
                initial_value_rpm = (int) Utilities.gpm_to_rpm(initial_value_gpm);
            }
            editText_pumps_custom_controller_current_value.setText(String.valueOf(current_value));
            server_update();
        });
        editText_pumps_custom_controller_current_value.setOnKeyListener((v, keyCode, event) -> {
            if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                Integer typed_value = read_current_value();
                // Both ends of the range are exclusive and the lower one is 0 rather than
                // min_value, so with max 100 only 1 to 99 are accepted. initial_value_rpm and
                // initial_value_gpm are not refreshed here.
                if((typed_value != null) && (typed_value > 0) && (typed_value < max_value)) {
                    current_value = typed_value;
                    // send update, valid
                    server_update();
                    // Returning false on both paths leaves the Enter key to the field's default
                    // handling.
                    return false;
                } else {
                    DialogFactory.showErrorSnackBar(context, linearLayout_pumps_custom_controler_container, context.getString(R.string.invalid_values)).show();
                }
            }
            return false;
        });
        // No conversion happens at flip time and nothing is sent. The field just shows the stored
        // value for the chosen side.
        switch_pumps_custom_controller.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked == true) {
                Timber.d("checked change to" + isChecked);
                // RPM --> GPM
                editText_pumps_custom_controller_current_value.setText(String.valueOf(initial_value_gpm));
                textView_pumps_controller_units_label.setText("GPM");
            } else {
                Timber.d("checked change to" + isChecked);
                // GPM --> RPM
                editText_pumps_custom_controller_current_value.setText(String.valueOf(initial_value_rpm));
                textView_pumps_controller_units_label.setText("RPM");
            }
        });

        addView(rootNode); // important line, otherwise view will not be rendererd
    }

    /**
     * Returns null instead of throwing for empty text, non-digits or numbers outside int range,
     * which callers treat as "do nothing".
     */
    private Integer read_current_value() {
        try {
            return Integer.parseInt(editText_pumps_custom_controller_current_value.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Builds a fresh entity holding only the circuit's name and SPEED, so no other parameter of
     * the circuit is included in the update.
     */
    private void server_update() {
        Timber.d(">>> UPDATING THE SERVER <<<");

        Entity custom = new Entity(circuitEntity.getObjectName());
        ObjectListMessage olm = new ObjectListMessage<Entity>();
        custom.setParam("SPEED", editText_pumps_custom_controller_current_value.getText().toString()); // SPEED param is being used for all types
        olm.setCommand("SETPARAMLIST");
        olm.getObjectList().add(custom);
        sendUpdate(olm);
    }

    /**
     * Hands the message to BackgroundService through an intent with the param-update action. The
     * service starts or receives it on the view's context.
     */
    private void sendUpdate(ObjectListMessage item) {
        Intent startIntent = new Intent(context, BackgroundService.class);
        startIntent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        startIntent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", item);
        context.startService(startIntent);
    }

    /**
     * The same intent pattern as sendUpdate(), but with the command action and extra key.
     */
    private void sendCommand(SetCommand command) {
        Intent startIntent = new Intent(context, BackgroundService.class);
        startIntent.setAction("com.garvovex.nextgen.action.SEND_COMMAND");
        startIntent.putExtra("com.garvovex.nextgen.extra.COMMAND_LIST", command);
        context.startService(startIntent);
    }
}
