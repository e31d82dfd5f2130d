package com.brilafen.radclient4.auth.eap.tls;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hands out new MD5 digests; MD5 is required of every Java platform.
 */
public final class DigestProvider {
	public static MessageDigest getMD5Digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}

	/**
	 * The digest of LEAP's session key, MD5.
	 */
	public static MessageDigest getDigest() {
		return getMD5Digest();
	}
}
