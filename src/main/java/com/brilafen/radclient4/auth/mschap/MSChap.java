package com.brilafen.radclient4.auth.mschap;

import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.radutil.Rand;

import org.bouncycastle.crypto.digests.MD4Digest;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MS-CHAP encoding utilities (RFC 2433, RFC 2759 section 8).
 */
public class MSChap {

    /**
     * The form in which a password is held: in plain text, or as its 16-byte NT password hash.
     */
    public enum PasswordType {
        PLAINTEXT, NTHASH
    }

    public MSChap() {
    }

    /**
     * For subclasses; the argument is not used.
     */
    protected MSChap(final byte unused) {
    }

    /**
     * 8 bytes from Rand.
     */
    public static byte[] createChallenge() {
        final byte[] challenge = new byte[8];
        Rand.nextBytes(challenge);
        return challenge;
    }

    /**
     * The UTF-16LE form of a UTF-8 password or name.
     */
    public byte[] toUnicode(final byte[] utf8) {
        return new String(utf8, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16LE);
    }

    /**
     * The password as its type holds it: the plain text for PLAINTEXT, the NT hash for NTHASH.
     */
    protected byte[] decodePassword(final byte[] password, final PasswordType passwordType) {
        return password;
    }

    /**
     * MD4 of the Unicode password.
     */
    public byte[] NtPasswordHash(final byte[] unicodePassword) {
        return md4(unicodePassword);
    }

    /**
     * MD4 of the NT password hash.
     */
    public byte[] HashNtPasswordHash(final byte[] passwordHash) {
        return md4(passwordHash);
    }

    /**
     * The 24-byte response to an 8-byte challenge, from a password in plain text or hashed.
     */
    public byte[] NtChallengeResponse(final byte[] challenge, final byte[] password,
                                      final PasswordType passwordType) throws RADIUSException {
        final byte[] passwordHash = passwordType == PasswordType.PLAINTEXT
                ? NtPasswordHash(toUnicode(password)) : decodePassword(password, passwordType);
        return ChallengeResponse(challenge, passwordHash);
    }

    /**
     * DES-encrypts the 8-byte challenge with each 7-byte third of the zero-padded 21-byte hash.
     */
    public byte[] ChallengeResponse(final byte[] challenge, final byte[] passwordHash) throws RADIUSException {
        final byte[] zPasswordHash = new byte[21];
        System.arraycopy(passwordHash, 0, zPasswordHash, 0, Math.min(16, passwordHash.length));
        final byte[] response = new byte[24];
        try {
            final Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            for (int i = 0; i < 3; i++) {
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(zPasswordHash, 7 * i), "DES"));
                System.arraycopy(des.doFinal(challenge, 0, 8), 0, response, 8 * i, 8);
            }
        } catch (Exception e) {
            throw new RADIUSException("DES is not available: " + e.getMessage(), e);
        }
        return response;
    }

    /**
     * Spreads 7 key bytes over 8, seven bits each; DES ignores the low parity bit.
     */
    private static byte[] desKey(final byte[] bytes, final int offset) {
        long bits = 0;
        for (int i = 0; i < 7; i++) {
            bits = (bits << 8) | (bytes[offset + i] & 0xff);
        }
        final byte[] key = new byte[8];
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) (((bits >>> (49 - 7 * i)) & 0x7f) << 1);
        }
        return key;
    }

    private static byte[] md4(final byte[] data) {
        final MD4Digest digest = new MD4Digest();
        digest.update(data, 0, data.length);
        final byte[] hash = new byte[16];
        digest.doFinal(hash, 0);
        return hash;
    }
}
