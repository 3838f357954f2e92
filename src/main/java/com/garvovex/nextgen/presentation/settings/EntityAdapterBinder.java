/*
 * Lets EntityConfigurationAdapter stay generic: an implementation supplies the row layout, creates
 * the holder for a view type (the row position in that adapter) and fills it from an Entity.
 */
package com.garvovex.nextgen.presentation.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvovex.nextgen.data.model.Entity;

/**
 * Helper to bind data for adapter
 */

public interface EntityAdapterBinder {

    RecyclerView.ViewHolder createHolder(int viewType, View itemView,
                                         EntityConfigurationAdapter.OnItemClickListener onItemClickListener);

    void bind(RecyclerView.ViewHolder holder, Entity data);

    int getLayoutResId();

}
