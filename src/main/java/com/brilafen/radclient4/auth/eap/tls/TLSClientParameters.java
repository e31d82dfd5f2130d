package com.brilafen.radclient4.auth.eap.tls;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

/**
 * Settings of the TLS client used by EAP-TLS, PEAP and TTLS: the most TLS data per EAP message,
 * the client's key and certificate chain from a key store, and who is shown the server's chain.
 */
public class TLSClientParameters {
	
	private int maximumEAPDataSize = 1024;
	private ServerCertificateHandler certificateHandler;
	private PrivateKey privateKey;
	private X509Certificate[] certificateChain;
	
	public void setMaximumEAPDataSize(final int size) {
		this.maximumEAPDataSize = size;
	}
	
	public int getMaximumEAPDataSize() {
		return this.maximumEAPDataSize;
	}
	
	public void setCertificateHandler(final ServerCertificateHandler handler) {
		this.certificateHandler = handler;
	}
	
	public ServerCertificateHandler getCertificateHandler() {
		return this.certificateHandler;
	}
	
	/**
	 * Loads the first private key entry and its chain from a PKCS12 or JKS key store, the type
	 * being told by the file's content. An empty or null key password means the store password.
	 * The passwords are not kept.
	 */
	public void setKeyStore(final String path, final char[] storePassword, final char[] keyPassword) throws Exception {
		final KeyStore store = KeyStore.getInstance(new File(path), storePassword);
		final char[] password = (keyPassword == null || keyPassword.length == 0) ? storePassword : keyPassword;
		for (final String alias : Collections.list(store.aliases())) {
			if (store.isKeyEntry(alias)) {
				final Certificate[] chain = store.getCertificateChain(alias);
				this.privateKey = (PrivateKey) store.getKey(alias, password);
				this.certificateChain = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
				return;
			}
		}
		throw new KeyStoreException("No private key entry in " + path);
	}
	
	/**
	 * The client's private key, or null when no key store was set.
	 */
	public PrivateKey getPrivateKey() {
		return this.privateKey;
	}
	
	/**
	 * The client's certificate chain, or null when no key store was set.
	 */
	public X509Certificate[] getCertificateChain() {
		return this.certificateChain;
	}
	
	/**
	 * Drops the client key and chain.
	 */
	public void clean() {
		this.privateKey = null;
		this.certificateChain = null;
	}
}
