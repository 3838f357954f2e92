package com.garvovex.nextgen.application.model.sockets.request;

import com.garvovex.nextgen.data.model.Entity;

/**
 * The argument of CREATEGROUP / EDITGROUP for a heater group: its name, how its heaters act (ACT)
 * and the member heaters in order.
 */
public class HeaterGroupRequestObject extends ObjectListRequestObject<Entity> {

    public void setName(String name) {
        setParam("SNAME", name);
    }

    public void setObjectAct(String act) {
        setParam("ACT", act);
    }
}
