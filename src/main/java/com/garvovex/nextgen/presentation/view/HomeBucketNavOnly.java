/*
 * Home bucket view that adds nothing beyond the base constructor.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;

public class HomeBucketNavOnly extends HomeBucketView {

    public HomeBucketNavOnly(Context context) {
        super(context);
    }
}
