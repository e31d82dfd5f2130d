/*
 * Names the four TLS record content types for logging. getName maps each code to its RFC 2246 name
 * and any other value to unknown with the number, e.g. unknown(24).
 */
package com.brilafen.radclient4.auth.eap.tls;

/**
 * TLS record content types (RFC 2246 section 6.2.1).
 */
public final class ContentType {
	
	public static final int CHANGE_CIPHER_SPEC = 20;
	public static final int ALERT = 21;
	public static final int HANDSHAKE = 22;
	public static final int APPLICATION_DATA = 23;
	
	private ContentType() {
	}
	
	public static String getName(final int type) {
		switch (type) {
		case CHANGE_CIPHER_SPEC:
			return "change_cipher_spec";
		case ALERT:
			return "alert";
		case HANDSHAKE:
			return "handshake";
		case APPLICATION_DATA:
			return "application_data";
		default:
			return "unknown(" + type + ")";
		}
	}
}
