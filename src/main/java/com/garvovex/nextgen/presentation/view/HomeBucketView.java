/*
 * Abstract relative layout that holds an `EntityBucket` set from outside and exposes its first
 * entity. It serves the database to implementers of `NextGenDB.DatabaseProvider` through the
 * application object.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;

public abstract class HomeBucketView extends RelativeLayout implements NextGenDB.DatabaseProvider {

    private EntityBucket dashboardBucket;

    public HomeBucketView(Context context) {
        super(context);
    }

    public EntityBucket getDashboardBucket() {
        return dashboardBucket;
    }

    public void setDashboardBucket(EntityBucket dashboardBucket) {
        this.dashboardBucket = dashboardBucket;
    }

    /**
     * Returns null when no bucket has been set. Otherwise it returns whatever the bucket reports
     * as its first entity.
     */
    public Entity getCircuit() {
        if (getDashboardBucket() == null) return null;
        return getDashboardBucket().getFirstEntity();
    }

    @Override
    public synchronized NextGenDB getDB() {
        try {
            return ((NextGenApplication) getContext().getApplicationContext()).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }

}
