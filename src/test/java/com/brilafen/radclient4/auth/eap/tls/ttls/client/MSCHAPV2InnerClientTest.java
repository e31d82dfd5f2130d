/*
 * Runs MSCHAPV2InnerClient through both of its rounds with key material built by hand. It checks
 * the first round's MS-CHAP2-Response against MSChapV2, then feeds back an MS-CHAP2-Success that
 * the test makes itself. A success made from the client's password completes the exchange with an
 * empty TTLS acknowledgement. A success made from another password fails and leaves no response.
 */
package com.brilafen.radclient4.auth.eap.tls.ttls.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.client.EapTlsClient;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.auth.mschap.MSChapV2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import unnamed.Avp;
import unnamed.AvpList;

/**
 * TTLS's inner MS-CHAP-V2: the server's MS-CHAP2-Success is checked before it is acknowledged.
 */
class MSCHAPV2InnerClientTest {
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] USER = "alice".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PASSWORD = "clientPass".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] CHALLENGE = HEX.parseHex("000102030405060708090a0b0c0d0e0f");

    @Test
    void acknowledgesOnlyTheRightAuthenticatorResponse() throws Exception {
        MSCHAPV2InnerClient client = runBothRounds(PASSWORD, PublicState.COMPLETE);
        assertTrue(client.getResponse().hasAttributeList());
        // EAP-Response, identifier 0 (set when sent), length 6, type TTLS, flags 0, sent outside TLS
        assertArrayEquals(HEX.parseHex("020000061500"), client.getResponse().getAttributeList().getAttribute(79).getData());
        // With a success made from a different password the result is FAIL with a null response,
        // so a mismatched authenticator response is never acknowledged.
        assertNull(runBothRounds("wrong".getBytes(StandardCharsets.US_ASCII), PublicState.FAIL).getResponse());
    }

    /** Both rounds, with an MS-CHAP2-Success that the server makes from its password (ident 0x2a). */
    private static MSCHAPV2InnerClient runBothRounds(byte[] serverPassword, PublicState expected) throws Exception {
        AttributeList common = new AttributeList();
        common.add(32, "nas");
        TTLSClientParameters parameters = new TTLSClientParameters(USER, USER, common);
        parameters.setAuthentication(AuthType.MSCHAPV2, PASSWORD);
        MSCHAPV2InnerClient client = new MSCHAPV2InnerClient(new EapTlsClient());
        // The first 16 bytes serve as the MS-CHAP challenge and byte 16 as the ident the success
        // must repeat; the bytes after it, up to 33, stay zero.
        byte[] derived = Arrays.copyOf(CHALLENGE, 33);
        derived[16] = 0x2a;
        client.initialize(parameters, parameters.getAuthentication(), derived);
        // The first round takes no input and yields the MS-CHAP2-Response as Microsoft (311)
        // vendor attribute 25.
        assertEquals(PublicState.CONTINUE, client.process(null));
        byte[] response = client.getResponse().toAttributeList().getVendorSpecific(311, 25)[0].getData();
        // The response is laid out as ident, flags, the 16-byte peer challenge at offset 2, 8
        // reserved bytes, then the 24-byte NT-Response at offsets 26 to 49.
        byte[] peerChallenge = Arrays.copyOfRange(response, 2, 18);
        byte[] ntResponse = Arrays.copyOfRange(response, 26, 50);
        assertArrayEquals(ntResponse, new MSChapV2().GenerateNTResponse(CHALLENGE, peerChallenge, USER, PASSWORD,
            MSChap.PasswordType.PLAINTEXT));
        // Ident 0x2a, then the 42-byte authenticator response: "S=" plus 40 hex digits.
        byte[] success = new byte[43];
        success[0] = 0x2a;
        System.arraycopy(new MSChapV2().GenerateAuthenticatorResponse(serverPassword, MSChap.PasswordType.PLAINTEXT,
            ntResponse, peerChallenge, CHALLENGE, USER), 0, success, 1, 42);
        AvpList reply = new AvpList();
        reply.add(new Avp(26, 0x40, 311).setData(success));
        assertEquals(expected, client.process(reply));
        return client;
    }
}
