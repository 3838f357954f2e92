/*
 * Binds heater group entities to rows of the settings list, showing the group name, its heating
 * order and the names of its heaters. Each bind looks up the group's heaters in the database
 * obtained through the DatabaseProvider given at construction, so a row reflects the database as
 * it is at bind time.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.heaterGroups;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.HeaterMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeaterGroupAdapterBinder implements EntityAdapterBinder {

    /**
     * The database is fetched from the provider on each bind rather than held here.
     */
    private NextGenDB.DatabaseProvider provider;

    public HeaterGroupAdapterBinder(NextGenDB.DatabaseProvider provider) {
        this.provider = provider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View v, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new HeaterHolder(v, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, Entity entity) {
        HeaterHolder holder = (HeaterHolder) viewHolder;
        holder.bind(entity);
        holder.name.setText(entity.getName());
        // Only the exact ACT value PRIOR shows Priority; any other value, including a missing one,
        // shows Concurrent.
        if ("PRIOR".equals(entity.getParamString("ACT"))) {
            holder.order.setText("Order: Priority");
        } else {
            holder.order.setText("Order: Concurrent");
        }
        List<String> list = new ArrayList<>();
        // Null entries in the heater list returned for this group are dropped before names are
        // collected; for example heaters [Pool, null, Spa] give the text "Pool, Spa".
        List<Entity> heaters = HeaterMapper.prepareHeatersForHeaterGroup(entity, provider.getDB());
        // Removing through the iterator lets the list change while it is walked, with no
        // ConcurrentModificationException.
        Iterator<Entity> iterator = heaters.iterator();
        while (iterator.hasNext()) {
            Entity heater = iterator.next();
            if (heater == null) {
                iterator.remove();
            }
        }
        for (Entity heater : heaters) {
            list.add(heater.getName());
        }
        // If no heaters remain after filtering, the text is empty.
        holder.heaters.setText(TextUtils.join(", ", list));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_heater_group_view;
    }

    /**
     * Holds the three text views of item_heater_group_view, looked up once when the holder is
     * created.
     */
    private static class HeaterHolder extends EntityConfigurationHolder {

        TextView name;
        TextView order;
        TextView heaters;

        HeaterHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);
            this.name = (TextView) itemView.findViewById(R.id.label);
            this.order = (TextView) itemView.findViewById(R.id.order);
            this.heaters = (TextView) itemView.findViewById(R.id.heaters);
        }
    }

}
