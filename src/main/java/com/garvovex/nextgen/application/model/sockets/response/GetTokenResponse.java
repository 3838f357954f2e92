package com.garvovex.nextgen.application.model.sockets.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /login: the bearer token and its lifetime in seconds.
 */
public class GetTokenResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
