/*
 * Fetches the current conditions for a zip code with a bearer token, and reports success when a
 * reply comes back. onExecute handles a null api and any thrown exception by logging and returning
 * null.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.TokenInterceptor;
import com.garvovex.nextgen.application.model.WeatherCurrent;

import timber.log.Timber;

public class GetWeatherCurrent extends ApiCall<WeatherCurrent, InstallationsApi> {
    private final String zip;

    public GetWeatherCurrent(String url, String zip, String token) {
        super(url, InstallationsApi.class, new TokenInterceptor(token, null));
        this.zip = zip;
    }

    @Override
    protected WeatherCurrent onExecute(InstallationsApi api) {
        // A null api returns null at once without calling setSuccess.
        if (api == null) {
            Timber.e("could not get the weather...");
            return null;
        }
        try {
            WeatherCurrent weatherCurrent = api.getCurrentConditions(zip);

            if (weatherCurrent == null) {
                setSuccess(false);
            }
            else {
                setSuccess(true);
            }
            return weatherCurrent;
        }
        catch (Exception e) {
            Timber.e("Error in %s, error message = %s", getClass().getCanonicalName(), e.getMessage());
            return null;
        }
    }
}
