/*
 * Obtains an SSLContext through any of the three SSLContext.getInstance overloads and initializes
 * it before returning it. NoSuchAlgorithmException and NoSuchProviderException propagate as
 * declared, while a KeyManagementException from initialization is rethrown as a RuntimeException.
 */
package com.garvovex.nextgen.service.actions;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class NaiveSSLContext {
    private static class NaiveTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * The private constructor leaves only the static getInstance methods for callers.
     */
    private NaiveSSLContext() {}

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return init(SSLContext.getInstance(protocol));
    }

    public static SSLContext getInstance(String protocol, Provider provider) throws NoSuchAlgorithmException {
        return init(SSLContext.getInstance(protocol, provider));
    }

    public static SSLContext getInstance(String protocol, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return init(SSLContext.getInstance(protocol, provider));
    }

    private static SSLContext init(SSLContext context) {
        try {
            // Under JSSE, null arguments make the context use the installed default key managers,
            // trust managers and secure random source.
            context.init(null, null, null);
        } catch (KeyManagementException e) {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }

        return context;
    }
}
