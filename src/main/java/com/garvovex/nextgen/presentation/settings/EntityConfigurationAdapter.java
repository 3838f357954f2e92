/*
 * Generic RecyclerView adapter for configuration lists of Entity rows. It hands layout, holder
 * creation and binding to an EntityAdapterBinder and reports clicks through OnItemClickListener.
 */
package com.garvovex.nextgen.presentation.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to create lists with Adapter for configuration Activities
 */

public class EntityConfigurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private EntityAdapterBinder adapterBinder;
    private OnItemClickListener onItemClickListener;

    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private List<Entity> entities = new ArrayList<>();

    public EntityConfigurationAdapter(Context context, EntityAdapterBinder adapterBinder,
                                      OnItemClickListener onItemClickListener) {
        this.context = context;
        this.adapterBinder = adapterBinder;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row.
     */
    public void setData(List<Entity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * Each position is its own view type, so a holder made for one row is reused only for that
     * same row, and createHolder receives the position as viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(adapterBinder.getLayoutResId(), parent, false);
        return adapterBinder.createHolder(viewType, itemView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Entity entity = entities.get(position);
        adapterBinder.bind(holder, entity);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * Implementations receive the Entity of the row that was tapped or long-pressed.
     */
    public interface OnItemClickListener {
        void onItemClick(Entity data);

        void onItemLongClick(Entity data);
    }

}
