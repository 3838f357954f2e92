/*
 * Checks the status messages stored in the app database for a lost-communication message about a
 * given device, querying the database again on each call.
 */
package com.garvovex.nextgen.application.model;

import android.app.Activity;
import android.content.Context;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.List;

public class Notifications {

    Context context;

    public Notifications(Context context){
        this.context = context;
    }

    /**
     * context must be an Activity whose Application is NextGenApplication, or these casts throw
     * ClassCastException.
     */
    private NextGenDB getDB() { return ((NextGenApplication) ((Activity)context).getApplication()).getDB();}

    List<Entity> getAllNotifications() {return getDB().getAllStatusMessages(); };

    public boolean isDeviceCommunicationLost(String deviceName) {
        List<Entity> statusMessageEntities =  getAllNotifications();
        for (Entity entity:statusMessageEntities) {
            // The defaults "1" and "2" apply when PARENT or SNAME is absent.
            String parent = entity.getParamString("PARENT","1");
            String message =  entity.getParamString("SNAME","2");
            // A match needs SNAME containing "Communication Lost" and PARENT equal to deviceName.
            // The loop returns on the first match, and the method returns false when no message
            // matches or there are no messages.
            boolean isDeviceCommLostMessage = message.contains("Communication Lost") && parent.equals(deviceName) ;
            if (isDeviceCommLostMessage) return true;
        }
        return false;
    };
}
