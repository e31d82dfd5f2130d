/*
 * Checks that createMPPEKeys hides MS-CHAP-MPPE-Keys (Microsoft attribute 12) in a way that
 * extract can undo. It also checks that RADIUSEncode's PAP-style hiding and its salted hiding each
 * decode back to their input under the same secret and authenticator.
 */
package com.brilafen.radclient4.auth.mschap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.radutil.RADIUSEncode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * MS-CHAP-MPPE-Keys made and read back, and the two hiding schemes of RADIUSEncode they rest on.
 */
class MPPEClientTest {
    private static final byte[] SECRET = "testing123".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] AUTHENTICATOR = HexFormat.of().parseHex("00112233445566778899aabbccddeeff");

    @Test
    void extractReadsBackTheKeysCreateMPPEKeysMade() {
        // With an empty first argument, the keys come back as 32 zero bytes, so a hidden value
        // that is not all zero shows the hiding ran.
        AttributeList list = new MPPEClient().createMPPEKeys(new byte[0], SECRET, AUTHENTICATOR, false);
        byte[] hidden = list.getVendorSpecific(311, 12)[0].getData();
        assertEquals(32, hidden.length);
        assertFalse(Arrays.equals(new byte[32], hidden), "MS-CHAP-MPPE-Keys sent in the clear");

        MPPEClient client = new MPPEClient();
        client.extract(list, SECRET, AUTHENTICATOR); // the argument order radauth uses
        assertTrue(client.hasV1Keys());
        // The read-back keys are 32 bytes, of which the 16-byte NT key is also all zero.
        assertArrayEquals(new byte[32], client.getMPPEKeys());
        assertArrayEquals(new byte[16], client.getNTKey());
    }

    @Test
    void hiddenPasswordsAndSaltedValuesDecodeToTheSameData() {
        byte[] password = "a password of 21 byte".getBytes(StandardCharsets.US_ASCII);
        byte[] hidden = RADIUSEncode.encodePAPPassword(password, SECRET, AUTHENTICATOR);
        assertEquals(32, hidden.length);
        // Decoding keeps the padding: 21 bytes go in and 32 come out, the last 11 of them zero.
        assertArrayEquals(Arrays.copyOf(password, 32), RADIUSEncode.decodePAPPassword(hidden, SECRET, AUTHENTICATOR));

        byte[] key = Arrays.copyOf(password, 24);
        // The first salt byte has its high bit set, as salted RADIUS attributes require.
        byte[] salt = {(byte) 0x85, 0x21};
        hidden = RADIUSEncode.saltEncode(salt, key, SECRET, AUTHENTICATOR);
        assertEquals(2 + 32, hidden.length); // salt, then length byte + 24 bytes padded to 32
        assertArrayEquals(salt, Arrays.copyOf(hidden, 2));
        // Unlike the PAP decode, saltDecode returns exactly the 24 key bytes, using the stored
        // length byte to drop the padding.
        assertArrayEquals(key, RADIUSEncode.saltDecode(hidden, SECRET, AUTHENTICATOR));
    }
}
