/*
 * Supplies the trust manager for the TLS context that WebSourceFetcher builds for each HTTPS
 * connection. Server certificate checks and the accepted issuer list are delegated to the first
 * X509 manager produced by the platform's default TrustManagerFactory. That manager is looked up
 * once per instance, in the constructor.
 */
package com.belnovio.videoparser;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Server certificates are checked against the platform's default trust store.
final class TrustAllManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // If no platform manager was found, every server chain is rejected rather than accepted.
        if (platformTrustManager == null) {
            throw new CertificateException("no platform trust manager");
        }
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        if (platformTrustManager != null) {
            return platformTrustManager.getAcceptedIssuers();
        }
        // An empty array, not null, is returned when no platform manager exists.
        return new X509Certificate[0];
    }

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust material.
            factory.init((KeyStore) null);
            // Only the first X509 manager is used; if there is none, or setup throws, null is
            // returned and checkServerTrusted then fails.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

	TrustAllManager(WebSourceFetcher webSourceFetcher) {
		this.owner = webSourceFetcher;
		this.platformTrustManager = findPlatformTrustManager();
	}
	final WebSourceFetcher owner;
	private final X509TrustManager platformTrustManager;
}
