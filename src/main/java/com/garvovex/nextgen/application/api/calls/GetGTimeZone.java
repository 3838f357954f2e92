/*
 * Looks up the time zone for a coordinate pair at a given moment from the Google Maps time zone
 * service. It authenticates with an API key constant instead of a bearer token.
 */
package com.garvovex.nextgen.application.api.calls;

import com.garvovex.nextgen.application.Constants;
import com.garvovex.nextgen.application.api.ApiCall;
import com.garvovex.nextgen.application.api.InstallationsApi;
import com.garvovex.nextgen.application.api.interceptor.BasicInterceptor;
import com.garvovex.nextgen.application.model.GTimeZone;

public class GetGTimeZone extends ApiCall<GTimeZone, InstallationsApi> {
    private final double latitude, longitude;
    private final long timestamp;

    public GetGTimeZone(double latitude, double longitude, long timestamp) {
        super("https://maps.googleapis.com", InstallationsApi.class, new BasicInterceptor());
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    @Override
    protected GTimeZone onExecute(InstallationsApi api) {
        // The coordinates are joined as one string; for example, 51.5 and -0.12 give "51.5,-0.12".
        GTimeZone timeZone = api.getTimeZoneByLocation(latitude + "," + longitude, timestamp, Constants.GOOGLE_API_KEY);
        // Success needs both a parsed reply and a status equal to OK, but the object is returned
        // either way.
        setSuccess(timeZone != null && "OK".equals(timeZone.getStatus()));
        return timeZone;
    }
}
