/*
 * Shows the pumps from the local database in a RecyclerView through the inner PumpsAdapter. The
 * list is loaded when the view is built, on each attach and on every NotifyListEvent or
 * ParamListChangeEvent while attached, with the database read on the calling thread and only the
 * adapter update posted to the UI thread. On each bind a new PumpStatus works out whether the pump
 * is on and its description text. A row tap goes back to this view through
 * OnPumpItemClickListener, which starts the detail screen with the pump, its place in the list and
 * the list size.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.bus.events.ParamListChangeEvent;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.tabs.PumpDetailActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Pumps tab: every pump with whether it runs and its speed, flow and power. Tapping a pump opens
 * PumpDetailActivity, where its circuits are switched and their speeds set.
 */
public class TabPumpsNewView extends TabView implements OnPumpItemClickListener {
    /**
     * Used only as the parent when inflating the layout, so its layout parameters apply without
     * attaching to it.
     */
    private ViewGroup container;
    /**
     * Holds the most recently loaded pump list; its size is sent to the detail screen as the pump
     * count.
     */
    private PumpsAdapter adapter;

    public TabPumpsNewView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        initList();
    }

    private void initList() {
        // Inflated with attachToRoot false and added to this view just below.
        LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_pumps_new, container, false);
        RecyclerView recyclerView = (RecyclerView) tabLayout.findViewById(R.id.recycler_view);
        addView(tabLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PumpsAdapter(this);
        recyclerView.setAdapter(adapter);
        // Initial fill; onAttachedToWindow loads again.
        adapter.setPumps(getDB().getAllPumps());
    }

    @Override
    public void updateView() {}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus events reach this view only while attached, since it unregisters on detach.
        BusProvider.getUInstance().register(this);
        // Reloads on attach, which covers events missed while detached or while there was no
        // activity.
        adapter.setPumps(getDB().getAllPumps());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getUInstance().unregister(this);
    }

    /**
     * Whether a pump runs depends on its own values and on its circuits and bodies, so any
     * notification redraws the list.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        reload();
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {
        reload();
    }

    private void reload() {
        // With no activity there is nothing to post the update to, so the event is ignored.
        if (getActivity() == null) return;
        try {
            // The query runs on the calling thread; only setPumps, which touches views, is posted
            // to the UI thread with this captured list.
            final List<Entity> pumps = getDB().getAllPumps();
            getActivity().runOnUiThread(() -> adapter.setPumps(pumps));
        } catch (Exception ex) {
            // Errors are logged and not rethrown.
            Timber.e(ex, "TabPumpsNewView - reload");
        }
    }

    @Override
    public void onItemClicked(Entity entity, int position) {
        Intent intent = new Intent(getContext(), PumpDetailActivity.class);
        intent.putExtra(PumpDetailActivity.EXTRA_ENTITY, entity);
        // The position is sent 1-based as text: the first row gives "1", and with four pumps the
        // count below is "4".
        intent.putExtra(PumpDetailActivity.EXTRA_POS, String.valueOf(position + 1));
        intent.putExtra(PumpDetailActivity.EXTRA_CNT, String.valueOf(adapter.getItemCount()));
        getContext().startActivity(intent);
    }

    private class PumpsAdapter extends RecyclerView.Adapter<PumpsAdapter.ViewHolder> {
        private final OnPumpItemClickListener listener;
        private List<Entity> pumps = new ArrayList<>();

        PumpsAdapter(OnPumpItemClickListener listener) {
            this.listener = listener;
        }

        void setPumps(List<Entity> pumps) {
            // A null list becomes empty; notifyDataSetChanged then rebinds every visible row.
            this.pumps = pumps != null ? pumps : new ArrayList<>();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return pumps.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pump, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Entity pump = pumps.get(position);
            // A new PumpStatus is made on each bind, so the state is worked out afresh whenever a
            // row is shown.
            PumpStatus pumpStatus = new PumpStatus(getContext());
            boolean on = false;
            // If working out the state fails, on stays false and the row shows OFF.
            try {
                on = pumpStatus.isPumpPoweredOn(pump);
            } catch (Exception ex) {
                Timber.e(ex, "TabPumpsNewView - pump state");
            }
            holder.name.setText(pump.getName());
            holder.status.setText(on ? "ON" : "OFF");
            // The text and the icon tint both switch to green when the pump is on.
            holder.status.setTextColor(getResources().getColor(on ? R.color.material_green : R.color.default_text));
            holder.icon.setColorFilter(getResources().getColor(on ? R.color.material_green : R.color.pump_off), PorterDuff.Mode.SRC_ATOP);
            holder.description.setText(pumpStatus.getDescription(pump));
            // The pump is the one bound here, but the position is read when the row is tapped, so
            // it matches the row's current place in the list.
            holder.itemView.setOnClickListener(v -> listener.onItemClicked(pump, holder.getAdapterPosition()));
        }

        /**
         * Looks up the row's four views once per inflated row, so binding does not search the
         * layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            TextView status;
            TextView description;

            ViewHolder(View v) {
                super(v);
                icon = (ImageView) v.findViewById(R.id.pump_icon);
                name = (TextView) v.findViewById(R.id.pump_name);
                status = (TextView) v.findViewById(R.id.pump_status);
                description = (TextView) v.findViewById(R.id.pump_description);
            }
        }
    }
}
