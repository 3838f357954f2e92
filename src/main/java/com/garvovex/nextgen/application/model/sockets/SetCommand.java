package com.garvovex.nextgen.application.model.sockets;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A SETCOMMAND whose arguments are added one call at a time, e.g. SETBODYSTATE ["B1101", "ON"].
 */
public class SetCommand extends MethodCommandMessage {

    public SetCommand() {
        setCommand("SETCOMMAND");
        setArguments(new ArrayList<>());
    }

    public void addArguments(String... arguments) {
        getArguments().addAll(Arrays.asList(arguments));
    }
}
