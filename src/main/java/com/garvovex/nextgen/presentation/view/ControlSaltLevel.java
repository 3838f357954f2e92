/*
 * Shows a chemistry reading that the caller passes in as a ready-made string, next to an alert
 * icon and alert text from the inflated layout. The string is fixed at construction. updateView
 * writes it into the value view and sets the icon and alert visibility, first by whether an entity
 * is present and then by the flag from setAlertTextVisibility, before setting both to GONE at the
 * end.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;

public class ControlSaltLevel extends TabView {

    private TextView value;
    private ImageView icon;
    private TextView alertText;
    private boolean showAlertText;
    private String param;
    private String paramValue;

    public ControlSaltLevel(Context context, String param, Entity entity, String paramValue) {
        super(context);
        this.param = param;
        this.paramValue= paramValue;
        // initLayout runs before setEntity, so its updateView call happens before the entity
        // passed in here has been set.
        initLayout();
        setEntity(entity);
    }

    public void initLayout() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.control_chem_level, null);

        value = (TextView) view.findViewById(R.id.value);
        icon = (ImageView) view.findViewById(R.id.icon);
        alertText = (TextView) view.findViewById(R.id.alert_text);

        addView(view);

        updateView();
    }

    /**
     * Only stores the flag; the change shows up on the next updateView.
     */
    public void setAlertTextVisibility(boolean showText) {
        if (showText) {
            showAlertText = true;
        } else {
            showAlertText = false;
        }
    }

    @Override
    public void updateView() {
        if (getEntity() == null) {
            icon.setVisibility(INVISIBLE);
            alertText.setVisibility(INVISIBLE);
        } else {
            icon.setVisibility(VISIBLE);
            alertText.setVisibility(VISIBLE);
            alertText.setTextColor(getResources().getColor(R.color.red));
            alertText.setText("Very\nLow");
        }

        if (showAlertText) {
            alertText.setVisibility(VISIBLE);
        } else {
            alertText.setVisibility(GONE);
        }

        // The text is always the constructor's string, whatever the entity holds.
        value.setText(paramValue);

        icon.setVisibility(GONE);
        alertText.setVisibility(GONE);
    }
}
