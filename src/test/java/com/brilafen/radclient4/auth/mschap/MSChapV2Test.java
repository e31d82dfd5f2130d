/*
 * Feeds MSChap and MSChapV2 the known inputs of the worked example and compares each output. These
 * are the password hash and its hash, the 24-byte NT-Response, and the "S=" authenticator response
 * string. CheckAuthenticatorResponse must accept that exact string and reject it once a single
 * character changes.
 */
package com.brilafen.radclient4.auth.mschap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * RFC 2759 section 9.2's worked example, byte for byte.
 */
class MSChapV2Test {
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] USER = "User".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PASSWORD = "clientPass".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] AUTHENTICATOR_CHALLENGE = HEX.parseHex("5b5d7c7d7b3f2f3e3c2c602132262628");
    private static final byte[] PEER_CHALLENGE = HEX.parseHex("21402324255e262a28295f2b3a337c7e");
    private static final byte[] NT_RESPONSE = HEX.parseHex("82309ecd8d708b5ea08faa3981cd83544233114a3d85d6df");

    @Test
    void hashesAsTheWorkedExample() {
        MSChap msChap = new MSChap();
        // The password goes through toUnicode before hashing. HashNtPasswordHash then hashes that
        // hash again, and this second hash is what the authenticator response is built on.
        byte[] hash = msChap.NtPasswordHash(msChap.toUnicode(PASSWORD));
        assertEquals("44ebba8d5312b8d611474411f56989ae", HEX.formatHex(hash));
        assertEquals("41aa4970ad491ef9f811d08c997091b6", HEX.formatHex(msChap.HashNtPasswordHash(hash)));
    }

    @Test
    void answersAsTheWorkedExample() throws Exception {
        MSChapV2 msChapV2 = new MSChapV2();
        assertArrayEquals(NT_RESPONSE, msChapV2.GenerateNTResponse(AUTHENTICATOR_CHALLENGE, PEER_CHALLENGE, USER,
            PASSWORD, MSChap.PasswordType.PLAINTEXT));
        // The expected value is ASCII text, "S=" plus 40 uppercase hex digits, 42 bytes in all,
        // not binary.
        byte[] expected = "S=407A5589115FD0D6209F510FE9C04566932CDA56".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(expected, msChapV2.GenerateAuthenticatorResponse(PASSWORD, MSChap.PasswordType.PLAINTEXT,
            NT_RESPONSE, PEER_CHALLENGE, AUTHENTICATOR_CHALLENGE, USER));
        assertTrue(msChapV2.CheckAuthenticatorResponse(PASSWORD, MSChap.PasswordType.PLAINTEXT, NT_RESPONSE,
            PEER_CHALLENGE, AUTHENTICATOR_CHALLENGE, USER, expected));
        // Index 5 is the 'A' of "S=407A"; changing that one hex digit must make the check fail.
        expected[5] = '0';
        assertFalse(msChapV2.CheckAuthenticatorResponse(PASSWORD, MSChap.PasswordType.PLAINTEXT, NT_RESPONSE,
            PEER_CHALLENGE, AUTHENTICATOR_CHALLENGE, USER, expected));
    }
}
