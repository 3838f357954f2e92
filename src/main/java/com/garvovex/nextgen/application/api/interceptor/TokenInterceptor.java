/*
 * Adds the bearer token and a JSON Accept header to each request, then appends the optional map as
 * query parameters.
 */
package com.garvovex.nextgen.application.api.interceptor;

import java.util.Map;

import retrofit.RequestInterceptor;

import timber.log.Timber;

public class TokenInterceptor implements RequestInterceptor {
    private final String token;
    private final Map<String, String> parameters;
    public TokenInterceptor(String token, Map<String, String> parameters) {
        this.token = token;
        this.parameters = parameters;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", "Bearer " + token);
        request.addHeader("Accept", "application/json");

        // A null map adds no query parameters. Each entry is also written to the debug log as
        // key:value; for example, an entry page with value 2 logs page:2.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                request.addQueryParam(key, parameters.get(key));
                Timber.d(key + ":" + parameters.get(key));
            }
        }
    }
}
