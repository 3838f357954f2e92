/*
 * Fetches the account's installation list with a bearer token. Any entries in the options map are
 * added to the request as query parameters by TokenInterceptor.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.TokenInterceptor;
import com.garvovex.nextgen.application.model.Installation;

import java.util.Map;

public class GetInstallations extends ApiCall<Installation[], InstallationsApi> {

    public GetInstallations(String url, Map<String, String> options, String token) {
        super(url, InstallationsApi.class, new TokenInterceptor(token, options));
    }

    @Override
    protected Installation[] onExecute(InstallationsApi api) {
        Installation[] connections = api.getConnections();
        // A null array marks failure and is returned as null. An empty array still counts as
        // success.
        if (connections == null) {
            setSuccess(false);
            return null;
        }
        else {
            setSuccess(true);
        }
        return connections;
    }
}
