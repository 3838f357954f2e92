/*
 * Asks every request for a JSON reply and adds nothing else; it is used where no bearer token
 * applies.
 */
package com.garvovex.nextgen.application.api.interceptor;

import retrofit.RequestInterceptor;

public class BasicInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Accept", "application/json");
    }
}
