package com.garvovex.nextgen.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

/**
 * A REQUESTPARAMLIST that also asks the controller to notify the listed keys of the listed
 * objects when they change. timeSince "0" asks for every current value, not only later changes.
 */
public class WebSocketRequestWithTimeSince extends WebSocketRequest {

    @SerializedName("timeSince")
    private String timeSince;

    public static WebSocketRequestWithTimeSince buildNotificationRequest() {
        WebSocketRequestWithTimeSince request = new WebSocketRequestWithTimeSince();
        request.setCommand("REQUESTPARAMLIST");
        request.timeSince = "0";
        return request;
    }
}
