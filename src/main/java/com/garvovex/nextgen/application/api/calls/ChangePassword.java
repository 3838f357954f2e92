/*
 * Asks the server to change the password of the account behind a bearer token and records whether
 * it agreed. The constructor gives the base call a TokenInterceptor. onExecute builds the JSON
 * body by hand, sends it, and sets success only when the reply equals OK exactly.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.TokenInterceptor;
import com.garvovex.nextgen.util.TypedJsonString;

public class ChangePassword extends ApiCall<String, InstallationsApi> {
    private String oldPassword, newPassword;
    public ChangePassword(String url, String oldPassword, String newPassword, String token) {
        super(url, InstallationsApi.class, new TokenInterceptor(token, null));
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected String onExecute(InstallationsApi api) {
        // The new password fills both NewPassword and ConfirmPassword, so the two always match.
        String response = api.changePassword(new TypedJsonString("{\"OldPassword\":\"" + escape(oldPassword) + "\"," +
                "\"NewPassword\":\"" + escape(newPassword) + "\"," +
                "\"ConfirmPassword\":\"" + escape(newPassword) + "\"}"));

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
        // Null returns null, which the concatenation in onExecute then writes as the word null
        // between the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
