/*
 * Row holder that reports taps and long presses on its item view with the Entity last given to
 * bind.
 */
package com.garvovex.nextgen.presentation.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvovex.nextgen.data.model.Entity;

public class EntityConfigurationHolder extends RecyclerView.ViewHolder {

    protected Entity entity;

    public Entity getEntity() {
        return entity;
    }

    public EntityConfigurationHolder(View itemView,
                                     final EntityConfigurationAdapter.OnItemClickListener listener) {
        super(itemView);
        // The listeners read entity at click time, so a row reports whatever bind set last, and
        // null before any bind.
        itemView.setOnClickListener(v -> listener.onItemClick(entity));

        itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(entity);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    public void bind(Entity entity) {
        this.entity = entity;
    }

}
