package com.garvovex.nextgen.application.model;

/**
 * The signed-in account: credentials and the access token from POST /login with its lifetime in
 * seconds. Stored as JSON in the account_details preference.
 */
public class AccountDetails {

    private String username;
    private String password;
    private String accessToken;
    private long expiresIn;

    public AccountDetails(String username, String password, String accessToken, long expiresIn) {
        this.username = username;
        this.password = password;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getToken() {
        return accessToken;
    }
}
