package com.garvovex.nextgen.application.api;

import com.garvovex.nextgen.application.model.GTimeZone;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.Weather;
import com.garvovex.nextgen.application.model.WeatherCurrent;
import com.garvovex.nextgen.application.model.sockets.response.GetTokenResponse;
import com.garvovex.nextgen.util.TypedJsonString;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit methods with a return value and no callback block the calling thread, so Android
 * requires calling them off the main thread.
 */
public interface InstallationsApi {
    /**
     * Form field names must match what the server expects. The caller supplies the grant_type.
     */
    @FormUrlEncoded
    @POST("/login")
    GetTokenResponse getToken(@Field("username") String username,
                              @Field("password") String password,
                              @Field("grant_type") String grantType);

    @GET("/api/installations")
    Installation[] getConnections();

    /**
     * Path casing differs from "/api" above, so keep each path exactly as written.
     */
    @POST("/Api/Account/ChangeUserName")
    String changeEmail(@Body TypedJsonString json);

    @POST("/Api/Account/ChangePassword")
    String changePassword(@Body TypedJsonString json);

    @FormUrlEncoded
    @POST("/Api/Account/RemoveInstallation/")
    String removeInstallation(@Field("PropertyId") String pool);
    
    @GET("/api/WeatherForecast")
    Weather getForecast(@Query("zip") String zip);

    @GET("/api/WeatherCurrentConditions")
    WeatherCurrent getCurrentConditions(@Query("zip") String zip);

    /**
     * This path exists only under BASE_GOOGLE_API, so it needs an ApiCall built with that
     * endpoint. Location is "lat,lng" and timestamp is in seconds since the epoch.
     */
    @GET("/maps/api/timezone/json")
    GTimeZone getTimeZoneByLocation(@Query("location") String location, @Query("timestamp") long timestamp, @Query("key") String key);


}
