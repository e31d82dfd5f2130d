/*
 * Computes MS-CHAPv2 values on top of MSChap: random challenges, the 24-octet NT-Response, the
 * authenticator response with its check, and the MPPE master and start keys. Every hashing step
 * goes through one shared SHA-1 MessageDigest field that is reset before each use, so one instance
 * must not be called from two threads at once. Challenges longer than 16 octets are cut to 16 by
 * truncate, and clearIfDifferent then wipes only those copies, never the caller's arrays. The two
 * Check methods recompute a value with the matching Generate method and compare it with the
 * received one.
 */
package com.brilafen.radclient4.auth.mschap;

import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.radutil.Rand;
import com.brilafen.radclient4.radutil.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MSCHAP-V2 encoding utilities.
 */
public class MSChapV2 extends MSChap {

    public static final int CHALLENGE_LENGTH = 16;

    /**
     * Two characters "S=" plus two hex characters for each of the 20 SHA-1 bytes gives 2 + 40 =
     * 42, the size GenerateAuthenticatorResponse builds and CheckAuthenticatorResponse demands.
     */
    public static final int SRESPONSE_LENGTH = 42;

    public static final int SRESPONSE_STRING_LENGTH = 41;

    public static final int RESERVED_LENGTH = 8;

    public static final int MS_CHAP2_Response_Length = 50;

    /**
     * Shared by hashConcat, GenerateAuthenticatorResponse, getMasterKey and getAsymmetricStartKey.
     * Each of them calls reset first, so no state from an earlier or failed call enters the next
     * digest.
     */
    private MessageDigest digest;

    //Some constants for key derivation

    private static final byte[] serverSignMagic = {  // ascii chars
            77, 97, 103, 105, 99, 32, 115, 101, 114, 118, 101, 114, 32, 116,
            111, 32, 99, 108, 105, 101, 110, 116, 32, 115, 105, 103, 110, 105,
            110, 103, 32, 99, 111, 110, 115, 116, 97, 110, 116
    };

    /**
     * Hashed last in the second SHA-1 round of GenerateAuthenticatorResponse, after digestA and 8
     * bytes of the challenge hash.
     */
    private static final byte[] authPadConstant = {  // ascii chars
            80, 97, 100, 32, 116, 111, 32, 109, 97, 107, 101, 32, 105, 116, 32,
            100, 111, 32, 109, 111, 114, 101, 32, 116, 104, 97, 110, 32, 111,
            110, 101, 32, 105, 116, 101, 114, 97, 116, 105, 111, 110
    };

    /**
     * Hashed after the password-hash-hash and the NT-Response in getMasterKey.
     */
    private static final byte[] masterKeySeed = {  // ascii chars
            84, 104, 105, 115, 32, 105, 115, 32, 116, 104, 101, 32, 77, 80, 80,
            69, 32, 77, 97, 115, 116, 101, 114, 32, 75, 101, 121
    };

    /**
     * One of the two labels getAsymmetricStartKey chooses between, together with
     * clientReceiveKeyLabel.
     */
    private static final byte[] clientSendKeyLabel = {  // ascii chars
            79, 110, 32, 116, 104, 101, 32, 99, 108, 105, 101, 110, 116, 32,
            115, 105, 100, 101, 44, 32, 116, 104, 105, 115, 32, 105, 115, 32,
            116, 104, 101, 32, 115, 101, 110, 100, 32, 107, 101, 121, 59, 32,
            111, 110, 32, 116, 104, 101, 32, 115, 101, 114, 118, 101, 114, 32,
            115, 105, 100, 101, 44, 32, 105, 116, 32, 105, 115, 32, 116, 104,
            101, 32, 114, 101, 99, 101, 105, 118, 101, 32, 107, 101, 121, 46
    };

    private static final byte[] clientReceiveKeyLabel = {  // ascii chars
            79, 110, 32, 116, 104, 101, 32, 99, 108, 105, 101, 110, 116, 32,
            115, 105, 100, 101, 44, 32, 116, 104, 105, 115, 32, 105, 115, 32,
            116, 104, 101, 32, 114, 101, 99, 101, 105, 118, 101, 32, 107, 101,
            121, 59, 32, 111, 110, 32, 116, 104, 101, 32, 115, 101, 114, 118,
            101, 114, 32, 115, 105, 100, 101, 44, 32, 105, 116, 32, 105, 115,
            32, 116, 104, 101, 32, 115, 101, 110, 100, 32, 107, 101, 121, 46
    };

    /**
     * Forty zero bytes, hashed right after the master key and before the chosen label.
     */
    private static final byte[] zeroPad40 = {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };

    /**
     * Forty 0xf2 bytes, hashed after the label to end the start-key digest.
     */
    private static final byte[] asymmetricPad = {
        (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2,
        (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2,
        (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2,
        (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2,
        (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2,
        (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2,
        (byte) 0xf2, (byte) 0xf2, (byte) 0xf2, (byte) 0xf2
    };

    public MSChapV2() throws RADIUSException {
        super((byte) 0);
        try {
            // SHA-1 must be available. Otherwise construction fails, so every method can use
            // digest without a null check.
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes a RADIUSException that carries only its message.
            throw new RADIUSException(e.getMessage());
        }
    }

    public static byte[] createChallenge() {
        final byte[] challenge = new byte[CHALLENGE_LENGTH];
        // Fills all 16 bytes from Rand, sized for use as a peer or authenticator challenge.
        Rand.nextBytes(challenge);
        return challenge;
    }

    /**
     * This algorithm for computing the NT-Response, begins with a 16-octet
     * Peer-Challenge, and uses
     *  both the 16-octet Authenticator-Challenge and the 16-octet Peer-Challenge
     *  to generate the 24-octet NT-Response.
     * @param authenticatorChallenge  16 octets
     * @param peerChallenge 16 octets
     * @param password password, clear or hashed as given by passwordType
     * @return 24-octet NT-Response
     */
    public byte[] GenerateNTResponse(byte[] authenticatorChallenge,
                                     byte[] peerChallenge,
                                     final byte[] userName,
                                     final byte[] password,
                                     final PasswordType passwordType) throws RADIUSException {
        // All four arrays are checked before any hashing starts. passwordType is not checked.
        if (authenticatorChallenge == null || peerChallenge == null ||
                userName == null || password == null) {
            throw new IllegalArgumentException("An argument is null");
        }

        // The caller's references are kept so clearIfDifferent can tell whether truncate returned
        // a fresh copy that must be wiped.
        byte[] originalAuthenticatorChallenge = authenticatorChallenge;
        byte[] originalPeerChallenge = peerChallenge;

        // Use at most the first 16 octets of each challenge
        authenticatorChallenge =
                truncate(authenticatorChallenge, CHALLENGE_LENGTH);
        peerChallenge = truncate(peerChallenge, CHALLENGE_LENGTH);

        byte[] unicodeUsername = toUnicode(userName);

        byte[] hashedPassword;
        // A plaintext password is first converted with toUnicode, then hashed with NtPasswordHash.
        // Any other type goes to decodePassword for its hash.
        if (passwordType == PasswordType.PLAINTEXT) {
            hashedPassword = NtPasswordHash(toUnicode(password));
        } else {
            hashedPassword = decodePassword(password, passwordType);
        }

        // The order of the inputs is fixed: peer challenge, then authenticator challenge, then
        // user name. Swapping them yields a different 20-byte hash.
        byte[] challengeHash =
                hashConcat(peerChallenge, authenticatorChallenge, userName);
        byte[] hashedChallengeResponse =
                ChallengeResponse(challengeHash, hashedPassword);

        // Only truncated copies are wiped. For example, a 20-byte challenge yields a 16-byte copy
        // that is cleared, while a 16-byte challenge is left as it is.
        clearIfDifferent(originalAuthenticatorChallenge, authenticatorChallenge);
        clearIfDifferent(originalPeerChallenge, peerChallenge);

        return hashedChallengeResponse;
    }

    /**
     * Hash challenge1, challenge2 and username together with SHA-1
     *
     * @param  challenge1 16 octets
     * @param  challenge2 16 octets
     * @return 20-octet digest
     */
    private byte[] hashConcat(
            final byte[] challenge1,
            final byte[] challenge2,
            final byte[] username) {
        // Without this reset, bytes left over from another method's unfinished digest would be
        // mixed into the result.
        digest.reset();
        digest.update(challenge1);
        digest.update(challenge2);
        digest.update(username);
        return digest.digest();
    }

    public byte[] GenerateAuthenticatorResponse(final byte[] password, final PasswordType passwordType,
                                                final byte[] ntResponse, byte[] peerChallenge,
                                                byte[] authenticatorChallenge, final byte[] userName) {
        if (password == null || peerChallenge == null ||
                authenticatorChallenge == null || userName == null) {
            throw new IllegalArgumentException("An argument is null");
        }

        byte[] originalAuthenticatorChallenge = authenticatorChallenge;
        byte[] originalPeerChallenge = peerChallenge;

        // Use at most the first 16 octets of each challenge
        authenticatorChallenge =
                truncate(authenticatorChallenge, CHALLENGE_LENGTH);
        peerChallenge = truncate(peerChallenge, CHALLENGE_LENGTH);

        // For PLAINTEXT, the output of decodePassword is converted to Unicode and hashed, so the
        // path differs from GenerateNTResponse. For other types, the decoded value is used as the
        // hash directly.
        byte[] passwordHash = decodePassword(password, passwordType);
        if(passwordType == PasswordType.PLAINTEXT) {
            passwordHash = NtPasswordHash(toUnicode(passwordHash));
        }
        // digestA = SHA-1(hash of the password hash ‖ ntResponse ‖ serverSignMagic).
        byte[] passwordHashHash = HashNtPasswordHash(passwordHash);
        digest.reset();
        digest.update(passwordHashHash);
        digest.update(ntResponse);
        digest.update(serverSignMagic);
        byte[] digestA = digest.digest();

        byte[] challengeHash = hashConcat(peerChallenge, authenticatorChallenge, userName);
        digest.reset();
        digest.update(digestA);
        // The first 8 bytes of the challengeHash are used
        digest.update(challengeHash, 0, 8);
        digest.update(authPadConstant);
        byte[] digestB = digest.digest();

        // With a 20-byte SHA-1 digest this is 2 + 40 = 42 bytes, equal to SRESPONSE_LENGTH.
        byte[] buffer = new byte[2 + (digestB.length << 1)];
        buffer[0] = (byte) 'S';
        buffer[1] = (byte) '=';

        byte[] hexEncodedHashedResponseData = Util.toHexArray(digestB);
        System.arraycopy(hexEncodedHashedResponseData, 0,
                buffer, 2, hexEncodedHashedResponseData.length);

        clearIfDifferent(originalAuthenticatorChallenge, authenticatorChallenge);
        clearIfDifferent(originalPeerChallenge, peerChallenge);

        // The temporary hex copy is wiped once it is copied in. The returned buffer belongs to the
        // caller.
        Util.clean(hexEncodedHashedResponseData);

        return buffer;
    }

    public boolean CheckAuthenticatorResponse(final byte[] password,
                                              final PasswordType passwordType,
                                              final byte[] ntResponse,
                                              byte[] peerChallenge,
                                              byte[] authenticatorChallenge,
                                              final byte[] userName,
                                              final byte[] receivedResponse) {
        if (password == null || ntResponse == null ||
                peerChallenge == null || authenticatorChallenge == null ||
                userName == null || receivedResponse == null) {
            throw new IllegalArgumentException("An argument is null");
        }

        byte[] originalAuthenticatorChallenge = authenticatorChallenge;
        byte[] originalPeerChallenge = peerChallenge;

        // Use at most the first 16 octets of each challenge
        authenticatorChallenge =
                truncate(authenticatorChallenge, CHALLENGE_LENGTH);
        peerChallenge = truncate(peerChallenge, CHALLENGE_LENGTH);

        // A reply of any other length fails at once, before any hashing. For example, a 41-byte
        // value returns false.
        if (receivedResponse.length != SRESPONSE_LENGTH) {
            return false;
        }

        // The challenges are already truncated here, so the inner truncate returns them unchanged
        // and makes no second copy.
        byte[] goodResponse = GenerateAuthenticatorResponse(password, passwordType,
                ntResponse, peerChallenge, authenticatorChallenge, userName
        );

        clearIfDifferent(originalAuthenticatorChallenge, authenticatorChallenge);
        clearIfDifferent(originalPeerChallenge, peerChallenge);

        boolean result = Util.cmp(goodResponse, receivedResponse);
        // The expected response is wiped after the comparison so it does not stay in memory.
        Util.clean(goodResponse);
        return result;
    }

    public boolean CheckGeneratedNTResponse(final byte[] authenticatorChallenge, final byte[] peerChallenge,
                                            final byte[] username, final byte[] password, final PasswordType passwordType,
                                            final byte[] expectedResponse) throws RADIUSException {
        if (authenticatorChallenge == null || peerChallenge == null ||
                password == null || username == null || expectedResponse == null) {
            throw new IllegalArgumentException("An argument is null");
        }

        // Use at most the first 16 octets of each challenge
        byte[] truncatedAuthenticatorChallenge =
                truncate(authenticatorChallenge, CHALLENGE_LENGTH);
        byte[] truncatedPeerChallenge = truncate(peerChallenge, CHALLENGE_LENGTH);

        // Only the first 24 octets of expectedResponse take part. For example, a 26-byte value is
        // compared through a 24-byte copy.
        byte[] truncatedExpectedResponse = truncate(expectedResponse, 24);
        // Because the challenges were truncated above, GenerateNTResponse's own truncate passes
        // them through unchanged.
        byte[] computedResponse =
                GenerateNTResponse(truncatedAuthenticatorChallenge, truncatedPeerChallenge, username, password, passwordType);
        boolean matches = Util.cmp(computedResponse, truncatedExpectedResponse);

        clearIfDifferent(expectedResponse, truncatedExpectedResponse);
        clearIfDifferent(authenticatorChallenge, truncatedAuthenticatorChallenge);

        return matches;
    }

    /**
     * Master key for key derivation
     *
     * @param ntPasswordHashHash 16 octets
     * @param ntResponse         24 octets
     * @return MPPE-Master-Key
     */
    public byte[] getMasterKey(byte[] ntPasswordHashHash, byte[] ntResponse) {
        if (ntPasswordHashHash == null) {
            throw new IllegalArgumentException(
                    "ntPasswordHashHash is null."
            );
        }

        if (ntResponse == null) {
            throw new IllegalArgumentException(
                    "ntResponse is null."
            );
        }

        digest.reset();

        digest.update(ntPasswordHashHash);
        digest.update(ntResponse);
        digest.update(masterKeySeed);

        // SHA-1 yields 20 bytes, and only the first 16 form the master key.
        final byte[] masterKey = digest.digest();

        final byte[] truncatedMasterKey = new byte[16];
        System.arraycopy(masterKey, 0, truncatedMasterKey, 0, 16);

        return truncatedMasterKey;
    }

    /**
     * MPPE-Key
     *
     * @param masterKey      16 octets
     * @param keyLength      key length desired
     * @param asymmetricKeys together with isServer, selects the key label
     * @param isServer       together with asymmetricKeys, selects the key label
     * @return 8 octets if keyLength is at most 8, else 16 octets
     */
    public byte[] getAsymmetricStartKey(
            final byte[] masterKey, final int keyLength,
            boolean asymmetricKeys, final boolean isServer) {
        if (masterKey == null) {
            throw new IllegalArgumentException(
                    "Master key is null."
            );
        }

        final byte[] magic;
        // Label choice: server with asymmetric takes the receive label, server without takes the
        // send label, client with asymmetric takes the send label, and client without takes the
        // receive label.
        if (isServer) {
            magic = asymmetricKeys ? clientReceiveKeyLabel : clientSendKeyLabel;
        } else {
            magic = asymmetricKeys ? clientSendKeyLabel : clientReceiveKeyLabel;
        }

        digest.reset();
        digest.update(masterKey);
        digest.update(zeroPad40);
        digest.update(magic);
        digest.update(asymmetricPad);
        byte[] keyDigest = digest.digest();
        byte[] truncatedAsymmetricStartKey;
        // For example, keyLength 5 gives 8 bytes, while 16 or 32 gives 16 bytes. A zero or
        // negative keyLength also gives 8, and nothing longer than 16 is ever returned.
        if (keyLength <= 8) {
            truncatedAsymmetricStartKey = new byte[8];
            System.arraycopy(keyDigest, 0, truncatedAsymmetricStartKey, 0, 8);
        } else {
            truncatedAsymmetricStartKey = new byte[16];
            System.arraycopy(keyDigest, 0, truncatedAsymmetricStartKey, 0, 16);
        }

        return truncatedAsymmetricStartKey;
    }

    private static byte[] truncate(final byte[] in, final int outLength) {
        // Returns the same array when it is already short enough, and otherwise a new array with
        // the first outLength bytes. A null input throws NullPointerException.
        if (in.length <= outLength) {
            return in;
        }
        final byte[] out = new byte[outLength];
        System.arraycopy(in, 0, out, 0, outLength);
        return out;
    }

    private static void clearIfDifferent(final byte[] original, final byte[] other) {
        // equals on arrays compares identity, so a copy made by truncate is wiped even when its
        // bytes match, and the caller's own array is never wiped.
        if (!original.equals(other)) {
            Util.clean(other);
        }
    }
}
