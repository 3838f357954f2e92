/*
 * Answers questions about schedule state from the application database. A schedule counts as
 * active when its ACT parameter is "ON". It counts as running when it is active and the entity
 * named by its CIRCUIT parameter has STATUS "ON". The vacation flag on the system entity chooses
 * which schedule list the two counting methods scan. All comparisons are exact and case-sensitive,
 * and a missing parameter reads as "OFF" or as an empty name.
 */
package com.garvovex.nextgen.presentation.settings.schedules;

import android.app.Activity;
import android.content.Context;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class Schedules {
    /**
     * Must be an Activity whose application is a NextGenApplication, because getDB casts it on
     * every call.
     */
    Context context;

    public Schedules(Context context) {
        this.context = context;
    }


    private NextGenDB getDB() {
        // The context is expected to be an Activity
        return ((NextGenApplication) ((Activity)context).getApplication()).getDB();
    }

    /**
     * Returns false when the DB has no system entity; otherwise it is true only for the exact
     * value "ON", and a missing value counts as "OFF".
     */
    public boolean isVacationModeActive() {
        Entity system = getDB().getSystem();

        if(system == null)
            return false;
        String vacationMode = system.getParamString("VACFLO", "OFF");
        return vacationMode.equals("ON");
    }

    public int getActiveSchedules() {
        List<Entity> schedules = new ArrayList<>();

        // With vacation mode on, only vacation schedules are counted; otherwise only non-vacation
        // ones, so one count never mixes the two.
        schedules = isVacationModeActive()
                ? getDB().getVacationSchedules()
                : getDB().getNonVacationSchedules();

        int activeSchedules = 0;
        for(Entity schedule : schedules) {
            String act = schedule.getParamString("ACT", "OFF");

            if(act.equals("ON")) {
                activeSchedules++;
            }
        }
        return activeSchedules;
    }

    public int getRunningSchedules() {

        List<Entity> schedules = new ArrayList<>();

        schedules = isVacationModeActive()
                ? getDB().getVacationSchedules()
                : getDB().getNonVacationSchedules();


        int runningSchedules = 0;

        // Example: two schedules with ACT "ON", one naming a circuit whose STATUS is "ON" and one
        // naming an object with no entity, give 1, because the unmatched one is skipped.
        for(Entity sched : schedules) {
            String act = sched.getParamString("ACT", "OFF");
            String circuitObjectName = sched.getParamString("CIRCUIT", "");
            Entity circuit = getDB().getEntityByObjectName(circuitObjectName);

            if ( circuit == null )
                continue;
            String status = circuit.getParamString("STATUS", "OFF");

            if(status.equals("ON") && act.equals("ON")) {
                runningSchedules++;
            }
        }

        return runningSchedules;
    }

    /**
     * Unlike the counters, this ignores vacation mode and checks only the given schedule; a
     * circuit name with no matching entity gives false.
     */
    public boolean isScheduleRunning(Entity schedule) {
        String circuitObjectName = schedule.getParamString("CIRCUIT", "");
        Entity circuit = getDB().getEntityByObjectName(circuitObjectName);
        if ( circuit == null )
            return false;
        String status = circuit.getParamString("STATUS", "OFF");
        String act = schedule.getParamString("ACT", "OFF");

        if(status.equals("ON") && act.equals("ON")) {
            return true;
        }

        return false;
    }

    public boolean isScheduleActive(Entity schedule) {
        String act = schedule.getParamString("ACT", "OFF");
        return act.equals("ON");
    }


}
