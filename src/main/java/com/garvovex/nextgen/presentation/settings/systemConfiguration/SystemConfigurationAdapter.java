/*
 * Adapter for a fixed list of seven configuration categories. Each row shows a category label, and
 * a tap hands that same label string to the listener, which uses it to choose the screen to open.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovex.nextgen.R;

import java.util.ArrayList;

public class SystemConfigurationAdapter extends RecyclerView.Adapter<SystemConfigurationAdapter.ItemHolder> {

    /**
     * These labels are both the text shown on each row and the key passed to OnItemClickListener,
     * so changing one changes both.
     */
    public static final String GENERAL_SETTINGS = "General Settings";
    public static final String CIRCUITS = "Circuits";
    public static final String BODIES = "Bodies";
    public static final String CHEMISTRY = "Chemistry control";
    public static final String OTHER_EQUIPMENT = "Other equipment";
    public static final String PUMPS = "Pumps";
    public static final String REMOTES = "Remotes";

    private Context context;
    private ArrayList<String> configurationType;
    private OnItemClickListener onItemClickListener;

    /**
     * The order of the adds sets the row order; a null listener is allowed and makes taps do
     * nothing.
     */
    public SystemConfigurationAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        configurationType = new ArrayList<>();
        configurationType.add(GENERAL_SETTINGS);
        configurationType.add(CIRCUITS);
        configurationType.add(BODIES);
        configurationType.add(CHEMISTRY);
        configurationType.add(OTHER_EQUIPMENT);
        configurationType.add(PUMPS);
        configurationType.add(REMOTES);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_system_configuration_item, parent, false);
        return new ItemHolder(v, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(configurationType.get(position));
    }

    @Override
    public int getItemCount() {
        return configurationType.size();
    }

    /**
     * Holders are recycled, so the click listener is set once in the constructor and reads type,
     * which bind updates for each position.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        private String type;


        ItemHolder(View itemView, final OnItemClickListener onItemClickListener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(type);
                }
            });
        }

        void bind(String type) {
            // The stored type must match the label shown, or a tap would report the row that was
            // bound before.
            this.type = type;
            textView.setText(type);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(String type);
    }
}
