/*
 * Holds one alert whose level, description and message are set at construction and only read back.
 * getName turns a description code into its RFC 2246 name, and toString joins all three into one
 * log line.
 */
package com.brilafen.radclient4.auth.eap.tls;

/**
 * A TLS alert that ended a connection: its level (1 warning, 2 fatal), its description code
 * (RFC 2246 section 7.2) and a message saying where it came from.
 */
public final class TlsAlert {
	
	private final int level;
	private final int description;
	private final String message;
	
	public TlsAlert(final int level, final int description, final String message) {
		this.level = level;
		this.description = description;
		this.message = message;
	}
	
	public int getLevel() {
		return this.level;
	}
	
	public int getDescription() {
		return this.description;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * The RFC 2246 name of an alert description, for example bad_certificate for 42.
	 */
	public static String getName(final int description) {
		// Any code not listed gives unknown, so toString also prints the number to tell such codes
		// apart.
		switch (description) {
		case 0: return "close_notify";
		case 10: return "unexpected_message";
		case 20: return "bad_record_mac";
		case 21: return "decryption_failed";
		case 22: return "record_overflow";
		case 30: return "decompression_failure";
		case 40: return "handshake_failure";
		case 42: return "bad_certificate";
		case 43: return "unsupported_certificate";
		case 44: return "certificate_revoked";
		case 45: return "certificate_expired";
		case 46: return "certificate_unknown";
		case 47: return "illegal_parameter";
		case 48: return "unknown_ca";
		case 49: return "access_denied";
		case 50: return "decode_error";
		case 51: return "decrypt_error";
		case 60: return "export_restriction";
		case 70: return "protocol_version";
		case 71: return "insufficient_security";
		case 80: return "internal_error";
		case 90: return "user_canceled";
		case 100: return "no_renegotiation";
		default: return "unknown";
		}
	}
	
	@Override
	public String toString() {
		// Levels other than 1 and 2 print as "level" and the number. For example, level 2,
		// description 42 and message x give "TLS alert fatal bad_certificate (42): x".
		final String levelName = (this.level == 2) ? "fatal" : (this.level == 1) ? "warning" : "level " + this.level;
		return "TLS alert " + levelName + " " + getName(this.description) + " (" + this.description + "): " + this.message;
	}
}
