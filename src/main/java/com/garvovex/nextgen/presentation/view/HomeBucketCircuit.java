/*
 * Home bucket view that keeps the context it was built with in a private field.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;

public class HomeBucketCircuit extends HomeBucketView {

    private Context context;

    public HomeBucketCircuit(Context context) {
        super(context);
        this.context = context;
    }
}
