package com.garvovex.nextgen.application.model.sockets.request;

import com.garvovex.nextgen.application.Constants;
import com.garvovex.nextgen.application.model.sockets.CommandMessage;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Asks the server for the users of the connected property, sorted and filtered. The reply carries
 * the users and their total count.
 */
public class RequestUsers extends CommandMessage {

    @SerializedName("params")
    private HashMap<String, String> params = new HashMap<>();

    public RequestUsers() {
        setCommand("GETUSERLIST");
    }

    public void buildUserList(String sortField, String sortDirection, String filter, String searchTerm) {
        params.put(Constants.SORT_FIELD, sortField);
        params.put(Constants.SORT_DIRECTION, sortDirection);
        params.put(Constants.FILTER, filter);
        params.put(Constants.SEARCH_TERM, searchTerm);
    }
}
