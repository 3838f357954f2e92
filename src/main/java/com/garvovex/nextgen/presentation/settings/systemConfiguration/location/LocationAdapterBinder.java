/*
 * Shows one location row in the entity settings list. createHolder builds a LocationHolder that
 * looks up its views once, and bind then fills the address lines from the row's own entity. The
 * coordinates, time zone and daylight-saving box come from the "_C10C" entity, which bind fetches
 * from the provider's database on every call. The stored numeric time zone offset is turned into a
 * label through the timeZones table.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;

public class LocationAdapterBinder implements EntityAdapterBinder {

    /**
     * Kept so that each bind reads the "_C10C" entity from the database at that moment instead of
     * at construction.
     */
    private NextGenDB.DatabaseProvider provider;
    /**
     * Label table indexed by offset plus 12, so its 24 entries cover offsets -12 through +11. It
     * holds the same entries in the same order as the time zone spinner's table in
     * LocationConfigurationActivity, so both screens show the same label for a saved offset.
     */
    private String[] timeZones = {"FST", "SST", "TST", "AKST", "PST", "MST", "CST", "EST", "BRT", "GST", "EGT", "GMT", "DFT", "CEST", "AST", "AMT", "PKT", "BST", "CXT", "CST", "EIT", "AEST", "BST", "FJT"};

    public LocationAdapterBinder(NextGenDB.DatabaseProvider provider) {
        this.provider = provider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int type, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        // The type argument is ignored, so every row gets the same holder class.
        return new LocationHolder(view, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder v, Entity entity) {
        // The cast holds because createHolder only makes LocationHolder instances.
        LocationHolder holder = (LocationHolder)v;
        // Location entity holding coordinates, time zone and daylight saving
        Entity locationEntity = provider.getDB().getEntity("_C10C");

        //Default component
        holder.bind(entity);
        // Each address param defaults to an empty string, so a missing value leaves just the
        // label, such as "Pool City: ".
        holder.address.setText(String.format("Pool Address: %s", entity.getParamString("ADDRESS", "")));
        holder.city.setText(String.format("Pool City: %s", entity.getParamString("CITY", "")));
        holder.state.setText(String.format("Pool State: %s", entity.getParamString("STATE", "")));
        holder.zip.setText(String.format("Pool Zip Code: %s", entity.getParamString("ZIP", "")));
        holder.country.setText(String.format("Pool Country: %s", entity.getParamString("COUNTRY", "")));
        //Saved screen components
        holder.lat.setText(String.format("Latitude: %s", locationEntity.getParamString("LOCY", "")));
        holder.lon.setText(String.format("Longitude: %s", locationEntity.getParamString("LOCX", "")));
        // Stays 0 when TIMZON is absent or not an integer, because Integer.parseInt throws
        // NumberFormatException for null or non-numeric text. Such rows then show the label at
        // index 12.
        int timez = 0;
        try {
            timez = Integer.parseInt(locationEntity.getParamString("TIMZON"));
        } catch (NumberFormatException ignored) {

        }
        // Index is timez + 12, so only TIMZON -12..+11 fits the 24 entries. For example, -5 gives
        // index 7 ("EST"), and 0 gives index 12. Other values show the raw offset.
        int tzIndex = timez + 13 - 1;
        holder.time_zone.setText(String.format("Time Zone: %s", tzIndex >= 0 && tzIndex < timeZones.length ? timeZones[tzIndex] : String.valueOf(timez)));
        holder.dls_checkbox.setChecked(locationEntity.getParamBool("DLSTIM"));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_location_view;
    }

    /**
     * The views are found once in the constructor, so bind only writes text and never searches the
     * view tree.
     */
    static class LocationHolder extends EntityConfigurationHolder {
        TextView address;
        TextView city;
        TextView state;
        TextView zip;
        TextView lat;
        TextView lon;
        TextView country;
        TextView time_zone;
        CheckBox dls_checkbox;

        LocationHolder(View v, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(v, listener);
            address = (TextView) v.findViewById(R.id.address);
            city = (TextView) v.findViewById(R.id.city);
            state = (TextView) v.findViewById(R.id.state);
            zip = (TextView) v.findViewById(R.id.zip);
            lat = (TextView) v.findViewById(R.id.lat);
            lon = (TextView) v.findViewById(R.id.lon);
            country = (TextView) v.findViewById(R.id.country);
            time_zone = (TextView) v.findViewById(R.id.time_zone);
            dls_checkbox = (CheckBox) v.findViewById(R.id.dls_checkbox);
        }
    }
};
