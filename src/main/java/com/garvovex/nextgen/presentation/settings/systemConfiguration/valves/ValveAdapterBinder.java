/*
 * Fills the valve rows of the entity configuration list. createHolder wraps each inflated row in a
 * ValveHolder, which looks up its text views once, and bind fills the row from an entity: the
 * name, a comma-joined list of assigned circuits, and a delay label. The database provider is
 * queried at every bind, so each row sees the current circuit data.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.valves;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.ValveMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;

import java.util.ArrayList;
import java.util.List;

public class ValveAdapterBinder implements EntityAdapterBinder {
    /**
     * The provider is asked for the database at each bind rather than holding one database
     * instance.
     */
    private NextGenDB.DatabaseProvider dbProvider;

    public ValveAdapterBinder(NextGenDB.DatabaseProvider dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new ValveHolder(view, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        ValveHolder valveHolder = (ValveHolder) holder;
        // Circuits are resolved for this valve on every bind. For example, names "Front" and
        // "Back" join to "Front, Back", and an empty list gives an empty string, which becomes
        // "..unassigned..".
        List<Entity> circuits = ValveMapper.prepareCircuits(entity, dbProvider.getDB());
        List<String> circuitNames = new ArrayList<>();
        for (Entity circuit : circuits) {
            circuitNames.add(circuit.getName());
        }
        String assignedCircuits = TextUtils.join(", ", circuitNames);
        if (TextUtils.isEmpty(assignedCircuits)) {
            assignedCircuits = "..unassigned..";
        }
        valveHolder.bind(entity);
        valveHolder.name.setText(entity.getName());
        valveHolder.circuits.setText(assignedCircuits);
        // DLY falls back to "OFF", so a valve without that param shows "Delay: OFF", while a value
        // of "30" shows "Delay: 30".
        valveHolder.delay.setText(String.format("Delay: %s", entity.getParamString("DLY", "OFF")));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_valve_view;
    }

    /**
     * Views are looked up once in the constructor, so bind only sets text and never searches the
     * row again.
     */
    private static class ValveHolder extends EntityConfigurationHolder {
        TextView name;
        TextView circuits;
        TextView type;
        TextView delay;

        ValveHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);
            this.name = itemView.findViewById(R.id.label);
            this.circuits = itemView.findViewById(R.id.circuits);
            this.type = itemView.findViewById(R.id.sub_type);
            this.delay = itemView.findViewById(R.id.delay);
        }
    }
}
