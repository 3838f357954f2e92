/*
 * ArrayAdapter for spinner entries stored as HTML strings. ArrayAdapter inflates or recycles both
 * the selected view and the drop-down rows. Their text is then replaced with Html.fromHtml of the
 * entry, so tags in the strings show as formatting.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> items;

    public CustomSpinnerAdapter(Context context, int textViewResId, ArrayList<String> list) {
        super(context, textViewResId, list);
        // Same list the superclass reads, so positions line up with ArrayAdapter's items.
        items = list;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on textViewResId naming a layout whose root is a TextView; the plain
        // text set by the superclass is overwritten straight after.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // setting html to string spinner label.
        view.setText(Html.fromHtml(items.get(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // setting html to string spinner label
        view.setText(Html.fromHtml(items.get(position)));
        return view;
    }

    // no need to override other methods = getCount(), getItem(int), getItemId(int)
}
