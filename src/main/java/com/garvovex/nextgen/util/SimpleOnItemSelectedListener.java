package com.garvovex.nextgen.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * An OnItemSelectedListener with empty callbacks, so a spinner listener overrides only what it
 * needs.
 */
public class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
