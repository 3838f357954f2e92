package com.garvovex.nextgen.application.api;

import com.garvovex.nextgen.service.actions.NaiveSSLContext;
import com.squareup.okhttp.OkHttpClient;

import java.security.NoSuchAlgorithmException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

import timber.log.Timber;

/**
 * Runs one Retrofit request. Subclasses make the call in onExecute and report the outcome through
 * setSuccess.
 */
public abstract class ApiCall<RESPONSE, API> {
    private final API api;
    private RESPONSE response;
    private boolean success;

    public ApiCall(String endPoint, Class<API> apiInterface, RequestInterceptor interceptor) {
    	// Each call builds its own client with the app's hostname verifier and socket factory.
    	OkHttpClient client = new OkHttpClient();
        client.setHostnameVerifier(new NextGenHostnameVerifier());
        try {
            client.setSslSocketFactory(NaiveSSLContext.getInstance("TLS").getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "TLS unavailable; the default socket factory is used.");
        }
        api = new RestAdapter.Builder()
                .setEndpoint(endPoint)
                .setRequestInterceptor(interceptor)
                .setClient(new OkClient(client))
        .build().create(apiInterface);
    }

    /**
     * Any exception leaves the response null and success false. Otherwise success keeps whatever
     * onExecute set, because execute never sets it to true.
     */
    public void execute() {
        try{
            setResponse(onExecute(api));
        }
        catch(Exception e){
            setSuccess(false);
            setResponse(null);
            Timber.e(e,"ApiCall.execute caught an exception!");
        }
    }

    protected abstract RESPONSE onExecute(API api);

    
    public RESPONSE getResponse() {
        return response;
    }

    private void setResponse(RESPONSE response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }
}
