package com.garvovex.nextgen.application.model.sockets.request;

import com.garvovex.nextgen.data.model.Entity;

/**
 * The argument of CREATEGROUP / EDITGROUP for a circuit group: its name, egg timer (TIME, DNTSTP)
 * and member circuits.
 */
public class CircuitGroupRequestObject extends ObjectListRequestObject<Entity> {

    public void setName(String name) {
        setParam("SNAME", name);
    }

    public void setTime(String time) {
        setParam("TIME", time);
    }

    public void setDntstop(String dontStop) {
        setParam("DNTSTP", dontStop);
    }
}
