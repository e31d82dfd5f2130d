package com.brilafen.radclient4.auth.eap.tls;

import java.security.cert.X509Certificate;

/**
 * What a {@link ServerCertificateHandler} is told: the server's certificate chain, its own
 * certificate first.
 */
public final class CertificateCallbackInfo {
	
	private final X509Certificate[] serverCertificates;
	
	public CertificateCallbackInfo(final X509Certificate[] serverCertificates) {
		this.serverCertificates = serverCertificates.clone();
	}
	
	public X509Certificate[] getServerCertificates() {
		return this.serverCertificates.clone();
	}
}
