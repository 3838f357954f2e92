package com.garvovex.nextgen.application.model.sockets.response;

import com.garvovex.nextgen.data.model.PropertyUser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users of the connected property, one page of them, as the reply to GETUSERLIST.
 */
public class UserListResponse {

    @SerializedName("userList")
    private List<PropertyUser> userList;

    public List<PropertyUser> getUserList() {
        return userList;
    }
}
