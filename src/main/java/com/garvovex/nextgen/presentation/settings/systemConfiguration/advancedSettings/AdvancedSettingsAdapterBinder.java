/*
 * Shows the system's advanced settings as one read-only list row. When a row is bound, it reads
 * three fixed-name entities (clock, priority and clock source) and the full sensor list from the
 * injected database provider. It then fills the row's date, time, radio buttons, checkboxes and a
 * multi-line sensor text from those entities and the bound entity. LocationHolder looks up every
 * child view once, so bind only sets values. The layout and the holder type are the same for every
 * view type.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.advancedSettings;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;
import com.garvovex.nextgen.util.DUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdvancedSettingsAdapterBinder implements EntityAdapterBinder {

    /**
     * Source of the database; bind asks it for the database on every call, so it always reads
     * current data.
     */
    private NextGenDB.DatabaseProvider provider;

    public AdvancedSettingsAdapterBinder(NextGenDB.DatabaseProvider provider) {
        this.provider = provider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
        // Every view type gets the same holder, because this binder has only one layout.
        return new LocationHolder(itemView, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity data) {
        LocationHolder locationHolder = (LocationHolder) holder;

        // These lookups use fixed names, and bind uses their results without a null check, so all
        // three entities must exist in the database.
        Entity clock = provider.getDB().getEntity("_C10C");
        Entity priorityManual = provider.getDB().getEntity("_CFEA");
        Entity clockSrc = provider.getDB().getEntity("_C105");
        List<Entity> sensors = provider.getDB().getAllSensors();

        List<String> temps = new ArrayList<>();

        locationHolder.bind(data);
        String clkFormat = clock.getParamString("CLK24A");
        String date = "";
        String time = "";
        // DAY and MIN are joined with a space and parsed with dfi. If parsing fails, date and time
        // stay empty strings and both fields show blank.
        try {
            String datetime = clock.getParamString("DAY") + " " + clock.getParamString("MIN");
            Date dateFromEntity = DUtils.dfi.parse(datetime);
            date = DUtils.dfd.format(dateFromEntity);
            // If CLK24A is exactly "AMPM", the 12-hour format is used; any other value, including
            // an unknown one, gets the 24-hour format.
            time = clkFormat.equals("AMPM") ? DUtils.dft12.format(dateFromEntity) : DUtils.dft24.format(dateFromEntity);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        locationHolder.date.setText(date);
        locationHolder.time.setText(time);
        if (clkFormat.equals("AMPM")) {
            locationHolder.radio12.setChecked(true);
        } else {
            locationHolder.radio24.setChecked(true);
        }
        String clkSrc = clockSrc.getParamString("SOURCE");
        // Only "LOCAL" selects manual; any other SOURCE value shows as automatic.
        if (clkSrc.equals("LOCAL")) {
            locationHolder.radioManual.setChecked(true);
        } else {
            locationHolder.radioAuto.setChecked(true);
        }
        String mode = data.getParamString("MODE");
        String tempMode = "";
        // Any MODE other than "ENGLISH" is shown as metric. The unit letter chosen here is added
        // after every sensor reading below.
        if (mode.equals("ENGLISH")) {
            locationHolder.radioEnglish.setChecked(true);
            tempMode = "f";
        } else {
            locationHolder.radioMetric.setChecked(true);
            tempMode = "c";
        }
        locationHolder.priorityCheckbox.setChecked(priorityManual.getParamBool("MANOVR"));
        if (data.getParamBool("TEMPNC")) {
            locationHolder.radioYes.setChecked(true);
        } else {
            locationHolder.radioNo.setChecked(true);
        }
        locationHolder.alertsCheckbox.setChecked(data.getParamBool("SHOMNU"));
        locationHolder.vacationCheckbox.setChecked(data.getParamBool("AVAIL"));
        locationHolder.valveCheckbox.setChecked(data.getParamBool("VALVE"));
        locationHolder.heaterCheckbox.setChecked(data.getParamBool("HEATING"));
        // Each line is the sensor name, five spaces, the raw PROBE string and the unit letter. For
        // example, PROBE "68" in English mode shows as "Kitchen     68f".
        for (Entity s : sensors) {
            temps.add(s.getName() + "     " + s.getParamString("PROBE") + tempMode);
        }
        locationHolder.sensors.setText(TextUtils.join("\n", temps));
    }

    /**
     * Holds one reference per child view, looked up once when the holder is built, so binding
     * never searches the view tree.
     */
    static class LocationHolder extends EntityConfigurationHolder {

        TextView date;
        TextView time;

        RadioButton radio12;
        RadioButton radio24;

        RadioButton radioManual;
        RadioButton radioAuto;

        RadioButton radioEnglish;
        RadioButton radioMetric;

        CheckBox priorityCheckbox;

        CheckBox alertsCheckbox;

        RadioButton radioYes;
        RadioButton radioNo;

        CheckBox vacationCheckbox;
        CheckBox valveCheckbox;
        CheckBox heaterCheckbox;

        TextView sensors;

        LocationHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);
            date = (TextView) itemView.findViewById(R.id.date);
            time = (TextView) itemView.findViewById(R.id.time);
            radio12 = (RadioButton) itemView.findViewById(R.id.radio_12);
            radio24 = (RadioButton) itemView.findViewById(R.id.radio_24);
            radioManual = (RadioButton) itemView.findViewById(R.id.radio_manual);
            radioAuto = (RadioButton) itemView.findViewById(R.id.radio_auto);
            radioEnglish = (RadioButton) itemView.findViewById(R.id.radio_english);
            radioMetric = (RadioButton) itemView.findViewById(R.id.radio_metric);
            priorityCheckbox = (CheckBox) itemView.findViewById(R.id.priority_checkbox);
            alertsCheckbox = (CheckBox) itemView.findViewById(R.id.alerts_checkbox);
            radioYes = (RadioButton) itemView.findViewById(R.id.radio_yes);
            radioNo = (RadioButton) itemView.findViewById(R.id.radio_no);
            vacationCheckbox = (CheckBox) itemView.findViewById(R.id.vacation_checkbox);
            valveCheckbox = (CheckBox) itemView.findViewById(R.id.valve_checkbox);
            heaterCheckbox = (CheckBox) itemView.findViewById(R.id.heater_checkbox);

            sensors = (TextView) itemView.findViewById(R.id.sensors);
        }
    }

    @Override
    public int getLayoutResId() {
        // The layout must contain every id that LocationHolder looks up. A missing id leaves that
        // field null, and bind then fails on it.
        return R.layout.item_advanced_settings_view;
    }

}
