/*
 * Lists installations with a name and a connected or disconnected icon, and loads them in pages.
 * addPools appends a batch and records the total count, and getView asks the fragment for more
 * once the last loaded row is bound. Each row's button is hidden when the row is inflated, but its
 * text and colour still follow the connection state, and a click on it finishes the hosting
 * activity.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.presentation.manageUsers.UserPoolsActivity;
import com.garvovex.nextgen.presentation.manageUsers.UserPoolsFragment;

import java.util.ArrayList;

public class UserPoolsAdapter extends ArrayAdapter<Installation> {

    private ArrayList<Installation> connections;
    private UserPoolsFragment manager;
    private final LayoutInflater layoutInflater;
    private final Context context;

    private final Drawable statusConnected;
    private final Drawable statusDisconnected;
    /**
     * The total number of installations, set by addPools. It stays 0 until the first batch
     * arrives, so until then getView never asks for more.
     */
    private int totalCount;

    // Constructor
    public UserPoolsAdapter(Context context, ArrayList connections, UserPoolsFragment manager) {
        super(context, 0, connections);
        this.connections = connections;
        this.manager = manager;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        statusConnected = context.getResources().getDrawable(R.drawable.connection_connected);
        statusDisconnected = context.getResources().getDrawable(R.drawable.connection_disconnected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Installation connection = getItem(position);
        ViewHolder holder;

        // inflate row view if there is none to reuse
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_connection, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.pool_name);
            holder.btn = (Button) convertView.findViewById(R.id.btn_connect);
            // Hidden only on inflation; no later bind makes it visible again.
            holder.btn.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(connection.getName());
        if (connection.getConnected()) {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(statusConnected, null, null, null);
            holder.btn.setText("ONLINE");
            holder.btn.setTextColor(context.getResources().getColor(R.color.material_green));
        } else {
            holder.label.setCompoundDrawablesWithIntrinsicBounds(statusDisconnected, null, null, null);
            holder.btn.setText("OFFLINE");
            holder.btn.setTextColor(context.getResources().getColor(R.color.material_red));
        }

        // load the next page when the last loaded row is shown
        if (position + 1 == connections.size() && position + 1 < totalCount) {
            // With 20 rows loaded and a total of 50, binding position 19 gives 20 == 20 and 20 <
            // 50, so the next page is requested. Once all 50 are loaded, no request is made.
            manager.getPools();
        }

        // Finishes the Context only when it is a UserPoolsActivity; otherwise the cast fails
        // inside the try and the click does nothing.
        holder.btn.setOnClickListener(view -> {
            try {
                ((UserPoolsActivity) context).finish();
            } catch (Exception e) {
            }
        });

        return convertView;
    }


    /**
     * getView compares total against the number of loaded rows, so total stands for the full count
     * across all pages, not this batch's size.
     */
    public void addPools(Installation[] pools, int total) {
        totalCount = total;
        try {
            addAll(pools);
        } catch (Exception e) {

        }
    }

    public void clearList() {
        this.clear();
    }

    private static class ViewHolder {
        public TextView label;
        public Button btn;
    }

}
