package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvovex.nextgen.data.model.Entity;

/**
 * Spinner adapter for controller objects, such as the permission groups (PERMIT tokens). Each row
 * shows the object's name, while the selected item stays the Entity itself, so callers can send
 * its object name.
 */
public class EntityDropDownAdapter extends ArrayAdapter<Entity> {

    public EntityDropDownAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    private View showName(View view, int position) {
        Entity entity = getItem(position);
        ((TextView) view).setText(entity.getName());
        return view;
    }
}
