/*
 * Signs in with a username and password and turns the token reply into AccountDetails. That object
 * keeps the credentials together with the access token and its expiry.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.BasicInterceptor;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.application.model.sockets.response.GetTokenResponse;

public class GetToken extends ApiCall<AccountDetails, InstallationsApi> {
    private final String username, password;

    public GetToken(String url, String username, String password) {
        // No bearer token exists yet, so only the JSON Accept header is added.
        super(url, InstallationsApi.class, new BasicInterceptor());
        this.username = username;
        this.password = password;
    }

    @Override
    protected AccountDetails onExecute(InstallationsApi api) {
        GetTokenResponse token = api.getToken(username, password, "password");
        // A null reply sets failure and returns null instead of building an AccountDetails.
        if (token == null) {
            setSuccess(false);
            return null;
        }
        else {
            setSuccess(true);
        }

        return new AccountDetails(username, password, token.getAccessToken(), token.getExpiresIn());
    }
}
