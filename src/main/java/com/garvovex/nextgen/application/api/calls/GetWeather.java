/*
 * Fetches the forecast for a zip code with a bearer token. onExecute returns early on a null api
 * and records success when a forecast comes back. It logs any exception and returns null instead
 * of throwing.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.TokenInterceptor;
import com.garvovex.nextgen.application.model.Weather;

import timber.log.Timber;

public class GetWeather extends ApiCall<Weather, InstallationsApi> {

    private final String zip;

    public GetWeather(String url, String zip, String token) {
        super(url, InstallationsApi.class, new TokenInterceptor(token, null));
        this.zip = zip;
    }

    @Override
    protected Weather onExecute(InstallationsApi api) {
        // A null api returns null at once without calling setSuccess.
        if (api == null) {
            Timber.e("could not get the weather...");
            return null;
        }

        try {
            Weather foreasts = api.getForecast(zip);
            if (foreasts == null) {
                setSuccess(false);
            } else {
                setSuccess(true);
            }
            return foreasts;
        }
        catch (Exception e) {
            Timber.e("Error in %s, error message = %s", getClass().getCanonicalName(), e.getMessage());
            return null;
        }

    }
}
