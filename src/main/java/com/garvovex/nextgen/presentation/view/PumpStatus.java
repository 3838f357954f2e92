/*
 * Answers whether a pump is running, and builds a short text summary of its settings, from
 * entities in the app database. The pump's sub type picks the method. SINGLE and DUAL pumps are
 * judged by the status of the body or bodies named in their BODY parameter, and other pumps by
 * whether any circuit they affect is on. The database handle is fetched once in the constructor
 * from the Activity's application, or from the application singleton.
 */
package com.garvovex.nextgen.presentation.view;

import android.app.Activity;
import android.content.Context;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

public class PumpStatus {

    Context context;
    NextGenDB db;

    public PumpStatus(Context context) {
        this.context = context;
        db = getDB();
    }

    /**
     * SINGLE and DUAL pumps follow their body. Every other sub type counts as on if any affected
     * circuit is on.
     */
    public boolean isPumpPoweredOn(Entity pump) {
        boolean isPumpPoweredOn = false;

        String pumpType = pump.getSubType();
        if(pumpType.equals("SINGLE") || pumpType.equals("DUAL")) {
            isPumpPoweredOn = isPumpBodyOn(pump);
        } else {
            isPumpPoweredOn = isAnyCircuitOn(pump);
        }

        return isPumpPoweredOn;
    }

    private boolean isAnyCircuitOn(Entity pump) {
        // Returns at the first circuit whose STATUS is ON, DLYON or OVRON. With no affected
        // circuits the loop is empty and the pump is reported off.
        for(Entity cir : db.getAllPumpAffects(pump)) {
            String status = cir.getParamString("STATUS");
            if(status.equals("ON") || status.equals("DLYON") || status.equals("OVRON"))
                return true;
        }
        return false;
    }

    private boolean isPumpBodyOn(Entity pump) {
        boolean isPumpBodyOn = false;

        // BODY may name one body or two separated by a space. For example, "B1 B2" checks body
        // "B1" first and then "B2", and any third word is ignored.
        String body = pump.getParamString("BODY");

        String maybePump = "";
        if(body.contains(" ")) {
            String[] p = body.split(" ");
            body = p[0];
            maybePump = p[1];
        }
        else
            maybePump = "";

        Entity bodyEntity = db.getBody(body);
        if(bodyEntity!=null) {
            // A missing STATUS defaults to "OFF", so a body found without a status counts as off.
            String status = bodyEntity.getParamString("STATUS", "OFF");
            if (status.equals("ON") || status.equals("DLYON") || status.equals("OVRON"))
                isPumpBodyOn = true;
        }
        // The second body is consulted only when the first is not on, or was not found.
        if(!isPumpBodyOn && maybePump.length() > 0) {
            Entity maybePumpEntity = db.getBody(maybePump);
            if(maybePumpEntity!=null) {
                String status = maybePumpEntity.getParamString("STATUS", "OFF");
                if (status.equals("ON") || status.equals("DLYON") || status.equals("OVRON"))
                    isPumpBodyOn = true;
            }
        }

        return isPumpBodyOn;
    }

    /**
     * Casting the Activity's application to NextGenApplication can throw, so that case and any
     * non-Activity context both fall back to the application singleton.
     */
    public NextGenDB getDB() {
        NextGenDB db = null;
        if(context instanceof Activity) {
            try {
                db = ((NextGenApplication) ((Activity) context).getApplication()).getDB();
            } catch (Exception e) {
                db = NextGenApplication.getInstance().getDB(); // Last resort
            }
        } else
            db = NextGenApplication.getInstance().getDB(); // Last resort
        return db;
    }

    /**
     * SINGLE and DUAL pumps always get an empty description. FLOW pumps show GPM, SPEED pumps show
     * RPM, and other types show RPM then GPM. Power is appended for every non-SINGLE, non-DUAL
     * type. Each part is skipped when its parameter is missing or exactly "0".
     */
    public String getDescription(Entity p) {
        String description = "";
        if (p.getSubType().equals("SINGLE") || p.getSubType().equals("DUAL")) {
        } else {
            if(p.getSubType().equals("FLOW")) {
                String gpm_val = p.getParamString("GPM", "0");
                if (!gpm_val.equals("0")) {
                    description = gpm_val + " GPM";
                }
            } else if(p.getSubType().equals("SPEED")) {
                String rpm_val = p.getParamString("RPM", "0");
                if (!rpm_val.equals("0")) {
                    description = rpm_val + " RPM";
                }
            } else {
                String rpm_val = p.getParamString("RPM", "0");
                if (!rpm_val.equals("0")) {
                    description = rpm_val + " RPM";
                }
                String gpm_val = p.getParamString("GPM", "0");
                if (!gpm_val.equals("0")) {
                    if (description.length() > 0)
                        description += " , " + gpm_val + " GPM";
                    else
                        description = gpm_val + " GPM";
                }
            }

            // For example, a non-FLOW, non-SPEED pump with RPM "2000", GPM "0" and PWR "350"
            // yields "2000 RPM , 350 Watts".
            String watt_val = p.getParamString("PWR", "0");
            if (!watt_val.equals("0")) {
                if (description.length() > 0)
                    description += " , " + watt_val + " Watts";
                else
                    description = watt_val + " Watts";
            }
        }

        return description;
    }
}
