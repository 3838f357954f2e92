/*
 * Shows every heater, with its detail, as a ControlHeaterView inside a rounded white container.
 * updateView clears the list and rebuilds it from the database. Only the two-argument constructor
 * builds the layout, and updateView needs the list container that it finds.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;

import java.util.List;

public class TabHeatersConfigView extends TabView {
    private ViewGroup container;
    private LinearLayout listContainer;

    public TabHeatersConfigView(Context context)
    {
        super(context);
    }

    public TabHeatersConfigView(Context context, ViewGroup viewGroup)
    {
        super(context);
        container = viewGroup;
        initLayout();
    }

    private void initLayout() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tab_features, container, false);
        listContainer = (LinearLayout) v.findViewById(R.id.list_container);
        addView(v);

        updateView();
    }

    @Override
    public void updateView() {
        listContainer.removeAllViews();
        addAllHeaters(getDB().getAllHeatersWithDetail());
    }

    private void addAllHeaters(List<Entity> entities) {
        // Converted to pixels once and used for all four margins of every item.
        int dimenSmall = getResources().getDimensionPixelSize(R.dimen.dimen_margin_small);
        for(Entity entity : entities) {
            // Inflated with no parent, so the full-width LinearLayout params are set explicitly
            // before the container is added.
            RelativeLayout container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);

            ControlHeaterView ch = new ControlHeaterView(getContext());
            ch.setEntity(entity);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dimenSmall, dimenSmall, dimenSmall, dimenSmall);

            container.addView(ch);
            container.setLayoutParams(lp);
            listContainer.addView(container);
        }
    }
}
