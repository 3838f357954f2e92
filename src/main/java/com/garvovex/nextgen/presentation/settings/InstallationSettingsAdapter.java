/*
 * Adapter for the installation settings menu, where each row is a label string. The same string is
 * shown as the row text and passed to OnItemClickListener on a tap, so a listener can switch on
 * the constants below. The constructor builds the row set once, using the system's AVAIL flag.
 */
package com.garvovex.nextgen.presentation.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.presentation.NextGenActivity;

import java.util.ArrayList;

/**
 * Lists the installation settings entries; Vacation is only shown when the system reports it available.
 */

public class InstallationSettingsAdapter extends RecyclerView.Adapter<InstallationSettingsAdapter.ItemHolder> {

    /**
     * These labels are both display text and the values that clicks report, so renaming one
     * changes what listeners must compare against.
     */
    public final static String SCHEDULES = "Schedules";
    public final static String LIGHT_GROUPS = "Light groups";
    public final static String VACATION = "Vacation";
    public final static String SYSTEM_CONFIGURATION = "System Configuration";
    public final static String CONNECTION_LOG = "Connection Log";

    private Context context;
    private OnItemClickListener onItemClickListener;
    private ArrayList<String> settingsType;

    public InstallationSettingsAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;

        // Insertion order is display order: Light groups, Schedules, Vacation if available, System
        // Configuration, Connection Log.
        settingsType = new ArrayList<>();
        settingsType.add(LIGHT_GROUPS);
        settingsType.add(SCHEDULES);

        // AVAIL is read only here, so Vacation stays shown or hidden for the adapter's whole life,
        // even across notifyDataSetChanged.
        if (getDB().getSystem().getParamBool("AVAIL")) {
            settingsType.add(VACATION);
        }

        settingsType.add(SYSTEM_CONFIGURATION);
        settingsType.add(CONNECTION_LOG);
    }

    /**
     * Uses the host activity's database when context is a NextGenActivity; if the cast or the call
     * throws, it falls back to the application-wide database.
     */
    private NextGenDB getDB() {
        try {
            return ((NextGenActivity) context).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_system_configuration_item, parent, false);
        return new ItemHolder(itemView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(settingsType.get(position));
    }

    @Override
    public int getItemCount() {
        return settingsType.size();
    }

    /**
     * Holds the label of the row it shows, so a tap can report it.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        private String type;

        ItemHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);

            // type is read at tap time, so a tap reports the last bound label; with a null
            // listener, taps do nothing.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClicked(type);
                }
            });
        }

        void bind(String type) {
            this.type = type;
            textView.setText(type);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(String type);
    }
}
