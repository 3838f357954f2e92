/*
 * Removes one installation, chosen by property id, from the account behind a bearer token.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.TokenInterceptor;

public class DeleteConnection extends ApiCall<String, InstallationsApi> {
    private final String propertyId;

    public DeleteConnection(String url, String propertyId, String token) {
        super(url, InstallationsApi.class, new TokenInterceptor(token, null));
        this.propertyId = propertyId;
    }

    @Override
    protected String onExecute(InstallationsApi api) {
        String response = api.removeInstallation(propertyId);
        // Any non-null reply counts as success; unlike the password and email calls, the reply
        // text is never compared with OK.
        if (response == null) {
            setSuccess(false);
        }
        else {
            setSuccess(true);
        }
        return response;
    }
}
