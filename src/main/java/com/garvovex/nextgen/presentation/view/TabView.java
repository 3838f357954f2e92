/*
 * Base for tab views: an abstract LinearLayout that keeps an entity, hands out the app database,
 * and forwards parameter updates and commands to BackgroundService as intents. setEntity stores
 * the entity and, unless setNeedUpdate(false) was called first, runs the subclass's updateView at
 * once. getEntity re-reads that entity from the database by object name, so callers see current
 * params.
 */
package com.garvovex.nextgen.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.SetCommand;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.service.BackgroundService;

public abstract class TabView extends LinearLayout {

    private Entity entity;
    private Activity mActivity;
    /**
     * True by default, so setEntity redraws unless this is turned off beforehand.
     */
    private boolean isNeedUpdate = true;

    public TabView(Context context) {
        this(context, null, 0);

    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) getContext();
    }


    public abstract void updateView();

    /**
     * Returns null when no entity has been set.
     */
    public Entity getEntity() {
        if (entity != null)
            return getDB().getEntity(entity.getObjectName());
        else return null;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        if (isNeedUpdate) {
            updateView();
        }
    }

    /**
     * Prefers the hosting Activity's application; if that is not a NextGenApplication the cast
     * throws and the singleton is used instead, as it is for non-Activity contexts.
     */
    public NextGenDB getDB() {
        if (getContext() instanceof Activity) {
            try {
                NextGenApplication _app = (NextGenApplication) ((Activity) getContext()).getApplication();
                return _app.getDB();
            } catch (Exception e) {
                return NextGenApplication.getInstance().getDB();
            }
        }
        return NextGenApplication.getInstance().getDB();
    }

    public Activity getActivity() {
        Activity _activity = (Activity) getContext();
        if (_activity != null)
            return _activity;
        else if (mActivity != null)
            return mActivity;
        else
            return null;
    }

    /**
     * Failures to start the service are caught both here and in startService, so a lost update
     * gives the caller no signal.
     */
    public void sendUpdate(ObjectListMessage objectListMessage) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        try {
            startService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Works like sendUpdate, but with the command action and the command extra key.
     */
    public void sendCommand(SetCommand setCommand) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_LIST", setCommand);
        try {
            startService(intent);
        } catch (Exception e) {

        }
    }

    public void startService(Intent intent) {
        try {
            getApplicationContext().startService(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public Context getApplicationContext() {
        // Returns the view's own context, which the constructor requires to be an Activity.
        return getContext();
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

}
