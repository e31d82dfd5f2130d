package com.brilafen.radclient4.auth.eap.tls;

import java.security.MessageDigest;

/**
 * Creates message digests for the tunnelled methods.
 */
public final class DigestFactory {
	public static MessageDigest md5() {
		return DigestProvider.getMD5Digest();
	}
}
