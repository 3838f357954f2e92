/*
 * Binds security rows in the configuration list. createHolder builds a SecurityHolder. bind then
 * shows each entity's ENABLE flag next to the ENABLE flag of the U0000 entity, taken from the
 * provider's database.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;

public class SecurityAdapterBinder implements EntityAdapterBinder {

    /**
     * Gives access to the database at bind time rather than at construction.
     */
    private NextGenDB.DatabaseProvider provider;

    public SecurityAdapterBinder(NextGenDB.DatabaseProvider provider){
        this.provider = provider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new SecurityHolder(view, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        SecurityHolder h = (SecurityHolder) holder;
        // Fetched again for every row, and bind needs U0000 to exist in the database.
        Entity GlobalOverrideEntity = provider.getDB().getEntity("U0000");
        h.bind(entity);
        // The pin itself is never shown; every row shows the same masked text.
        h.pin.setText("4 digit pin: ****");
        h.securityCheckbox.setChecked(entity.getParamBool("ENABLE"));
        h.gSecurityCheckbox.setChecked(GlobalOverrideEntity.getParamBool("ENABLE"));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_security_view;
    }

    /**
     * Adds the pin label and the two checkboxes to the base holder's views.
     */
    static class SecurityHolder extends EntityConfigurationHolder{

        TextView pin;
        CheckBox securityCheckbox;
        CheckBox gSecurityCheckbox;

        SecurityHolder(View view, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(view, listener);

            pin = (TextView) view.findViewById(R.id.pin);
            securityCheckbox = (CheckBox) view.findViewById(R.id.security_checkbox);
            gSecurityCheckbox= (CheckBox) view.findViewById(R.id.gsecurity_checkbox);
        }
    }
}
