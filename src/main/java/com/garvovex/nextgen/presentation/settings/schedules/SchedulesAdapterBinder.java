/*
 * Supplies EntityConfigurationAdapter with the schedule row layout, the row holder, and the code
 * that fills a row from a schedule entity. bind fills in the name, a days or date line, and the
 * start and stop times. It then uses Schedules to mark a running schedule with a "(Running)"
 * suffix and the accent colour.
 */
package com.garvovex.nextgen.presentation.settings.schedules;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.modelPresentation.ScheduleMapper;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;

public class SchedulesAdapterBinder implements EntityAdapterBinder {

    /**
     * Passed on to Schedules, which casts it to an Activity, so this binder must be built with an
     * Activity context.
     */
    private Context context;

    public SchedulesAdapterBinder(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view,
                                                EntityConfigurationAdapter.OnItemClickListener clickListener) {
        return new ScheduleHolder(view, clickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        // The cast holds because createHolder always returns a ScheduleHolder.
        ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
        scheduleHolder.bind(entity);

        scheduleHolder.name.setText(entity.getName());

        // A single-run schedule shows its UPDATE value as the date. Otherwise the DAY value is
        // formatted by ScheduleMapper, or "No Days" is shown when it is empty.
        if (entity.getParamString("SINGLE").equals("ON")) {
            final String updateDate = entity.getParamString("UPDATE");
            scheduleHolder.days.setText(String.format("Date:  %s", updateDate));
        } else {
            String days = entity.getParamString("DAY");
            if (days.isEmpty()) {
                scheduleHolder.days.setText(String.format("No Days"));
            } else {
                scheduleHolder.days.setText(String.format("Days: %s", ScheduleMapper.getActiveDaysString(days)));
            }
        }

        // Both times are formatted by ScheduleMapper.getTimeString before they are joined into one
        // line.
        String startTime = entity.getParamString("TIME");
        String stopTime = entity.getParamString("TIMOUT");
        scheduleHolder.time.setText(String.format("Time: %s - %s", ScheduleMapper.getTimeString(startTime),
                ScheduleMapper.getTimeString(stopTime)));

        // A new Schedules helper is made on each bind, and each running check does one DB lookup
        // for the schedule's circuit.
        Schedules schedulesHelper = new Schedules(context);
        if(schedulesHelper.isScheduleRunning(entity) )
        {
            // The suffix is added to the name that was just set, so it appears only once per bind.
            scheduleHolder.name.setText(scheduleHolder.name.getText() +" (Running)");
            scheduleHolder.name.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else
        {
            scheduleHolder.name.setText(scheduleHolder.name.getText());
            // Rows are reused, so a schedule that is not running gets black text again; without
            // this, an earlier running row's accent colour would remain.
            scheduleHolder.name.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_schedule;
    }

    /**
     * Finds the three text views once per row view, so bind can set them without searching again.
     */
    private static class ScheduleHolder extends EntityConfigurationHolder {
        TextView name;
        TextView time;
        TextView days;

        ScheduleHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener clickListener) {
            super(itemView, clickListener);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            days = (TextView) itemView.findViewById(R.id.days);
        }
    }
}
