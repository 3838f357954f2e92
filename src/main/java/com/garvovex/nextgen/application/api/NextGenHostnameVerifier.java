package com.garvovex.nextgen.application.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates to the platform default, so certificates must match the host name just as for plain
 * HTTPS connections.
 */
public class NextGenHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        // Check the host name against the certificate the standard way.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
