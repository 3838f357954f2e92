/*
 * Asks the server to change the account email, sending the current password with it, and records
 * whether the change was accepted. The constructor gives the base call a TokenInterceptor for the
 * bearer token. onExecute builds the JSON body by hand, sends it, and sets success only when the
 * reply equals OK exactly.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.TokenInterceptor;
import com.garvovex.nextgen.util.TypedJsonString;

public class ChangeUsername extends ApiCall<String, InstallationsApi> {
    private String oldEmail, newEmail, password;

    public ChangeUsername(String url, String oldEmail, String newEmail, String password, String token) {
        super(url, InstallationsApi.class, new TokenInterceptor(token, null));
        this.oldEmail = oldEmail;
        this.newEmail = newEmail;
        this.password = password;
    }

    @Override
    protected String onExecute(InstallationsApi api) {
        // NewEmail is sent again as ConfirmEmail, so the confirmation always matches the new
        // address.
        String response = api.changeEmail(new TypedJsonString("{\"NewEmail\":\"" + escape(newEmail) + "\"," +
                "\"OldEmail\":\"" + escape(oldEmail) + "\"," +
                "\"ConfirmEmail\":\"" + escape(newEmail) + "\", " +
                "\"Password\":\"" + escape(password) + "\" }"));
        if (response == null || !response.equals("OK")) {
            setSuccess(false);
        }
        else {
            setSuccess(true);
        }

        return response;
    }

    // Escapes characters that would otherwise end the JSON string value early
    private static String escape(String value) {
        // A null value comes back as null, which the concatenation in onExecute writes as the word
        // null inside quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
