package com.brilafen.radclient4.auth.eap.tls;

/**
 * Receives the certificate chain the TLS server presents, before the client answers it. A
 * handler that throws a RuntimeException rejects the chain: the client ends the handshake with a
 * bad_certificate alert.
 */
public interface ServerCertificateHandler {
	
	void certificateHandler(CertificateCallbackInfo info);
}
