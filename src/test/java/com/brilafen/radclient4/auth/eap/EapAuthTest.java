/*
 * Runs radauth in a JVM of its own for EAP-MD5, EAP-GTC, EAP-MSCHAPV2, LEAP and Digest, checking
 * the exit code and the printed lines for a right and a wrong password. It also drives EAP
 * handlers directly through a ClientLayer. Each case uses the user bob with the password hello,
 * and the shared server is started once before all tests.
 */
package com.brilafen.radclient4.auth.eap;

import static com.brilafen.radclient4.TestSupport.SECRET;
import static com.brilafen.radclient4.TestSupport.assertEapSucceeds;
import static com.brilafen.radclient4.TestSupport.radauth;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.TestSupport;
import com.brilafen.radclient4.TestSupport.Result;
import com.brilafen.radclient4.TimeoutContext;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.leap.client.LEAPClient;
import com.brilafen.radclient4.auth.eap.leap.client.LEAPClientParameters;
import com.brilafen.radclient4.auth.eap.md5.client.EAPMD5Client;
import com.brilafen.radclient4.auth.eap.md5.client.MD5ClientParameters;
import com.brilafen.radclient4.auth.eap.mschapv2.client.EAPMSCHAPV2Client;
import com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2ClientParameters;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.radutil.Util;

import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * radauth's EAP methods that need no TLS, and Digest, against the test FreeRADIUS, whose
 * default EAP type is MD5; LEAP against the stand-in of stubs/.
 */
class EapAuthTest {
    @BeforeAll
    static void server() throws Exception {
        // startServer reuses a server that already runs, so other test classes that call it too
        // still share one server.
        TestSupport.startServer();
    }

    /**
     * A rejected password makes radauth exit with 1 and print the Access-Reject line.
     */
    private static void assertRejected(Result result) {
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("Access-Reject received"), result.output());
    }

    /**
     * Runs a handler built without a client, as a library caller may, on the server's request
     * that follows bob's identity and the Nak, if any; the handler works through the layer's client.
     */
    private static PublicState runWithoutClient(EAPTypeHandler handler, EAPClientParameters parameters, int port,
            byte... nak) throws Exception {
        // A fresh client is made for each run, and the finally block closes it even when
        // authenticate throws.
        RADIUSClient client = new RADIUSClient("127.0.0.1", port, Util.toUTF8(SECRET),
            TimeoutContext.AUTHENTICATION.getContext());
        try {
            ClientLayer layer = new ClientLayer(client);
            parameters.setPassword(Util.toUTF8("hello"), EAPClientParameters.PLAINTEXT);
            layer.add(parameters);
            // Identifier 0 serves both the identity and the Nak; the reply to the last of them
            // holds the request the handler starts from.
            AttributeList reply = layer.transaction(parameters, new EAPPacket().createIdentityResponse(0, Util.toUTF8("bob")));
            // Without a Nak, the handler receives the server's default type, MD5.
            if (nak.length > 0) {
                reply = layer.transaction(parameters, new EAPPacket().createNAKResponse(0, nak));
            }
            handler.setParameters(parameters);
            handler.setInitialEAPPacket(new EAPPacket(reply));
            return handler.authenticate();
        } finally {
            client.close();
        }
    }

    @Test
    void handlerBuiltWithoutClientUsesTheLayers() throws Exception {
        assertEquals(PublicState.COMPLETE, runWithoutClient(new EAPMD5Client(),
            new MD5ClientParameters(Util.toUTF8("bob"), new AttributeList()), 1812));
        // MS-CHAPv2 is not the server's default, so a Nak asking for type 26 comes first.
        assertEquals(PublicState.COMPLETE, runWithoutClient(new EAPMSCHAPV2Client(),
            new MSCHAPV2ClientParameters(Util.toUTF8("bob"), new AttributeList()), 1812, (byte) 26));
    }

    @ParameterizedTest
    @ValueSource(strings = {"EAP-MD5", "EAP-GTC", "EAP-MSCHAPV2"})
    void authenticates(String type) throws Exception {
        // The arguments are user, password, EAP type, server, secret and a final 1; success and
        // rejection are checked for each type.
        assertEapSucceeds(radauth("bob", "hello", type, "127.0.0.1", SECRET, "1"));
        assertRejected(radauth("bob", "wrong", type, "127.0.0.1", SECRET, "1"));
    }

    @Test
    void naksWithBothTypesAndRunsTheServersPick() throws Exception {
        // Two types are joined by a colon: the Nak lists both in that order, and the output shows
        // that GTC was run.
        Result result = radauth("bob", "hello", "EAP-GTC:EAP-MSCHAPV2", "127.0.0.1", SECRET, "1");
        assertEapSucceeds(result);
        // EAP-Response, any identifier, length 7, Nak (3) listing GTC (6) then MS-CHAPv2 (26)
        assertTrue(Pattern.compile("EAP-Message = 0x02[0-9A-F]{2}000703061A").matcher(result.output()).find(),
            result.output());
        assertTrue(result.output().contains("EAP-GTC: Sending password"), result.output());
    }

    @Test
    void refusesUnknownTypeBeforeSending() throws Exception {
        Result result = radauth("bob", "hello", "EAP-FOO", "127.0.0.1", SECRET, "1");
        assertTrue(result.output().contains("Unknown EAP type EAP-FOO"), result.output());
        // The refusal must come before any Access-Request is sent.
        assertFalse(result.output().contains("Sending Access-Request"), result.output());
    }

    @Test
    void authenticatesByLeap() throws Exception {
        Process server = TestSupport.startLeapServer(18150, "bob", "hello");
        try {
            assertEapSucceeds(radauth("bob", "hello", "EAP-LEAP", "127.0.0.1:18150", SECRET, "1"));
            assertRejected(radauth("bob", "wrong", "EAP-LEAP", "127.0.0.1:18150", SECRET, "1"));
            assertEquals(PublicState.COMPLETE, runWithoutClient(new LEAPClient(),
                new LEAPClientParameters(Util.toUTF8("bob"), new AttributeList()), 18150));
        } finally {
            server.destroy();
        }
    }

    @Test
    void authenticatesByDigest() throws Exception {
        Result result = radauth("bob", "hello", "DIGEST", "127.0.0.1", SECRET, "1");
        // Digest prints its own lines instead of the EAP success line, so its exit codes and those
        // lines are checked.
        assertEquals(0, result.exitCode(), result.output());
        assertTrue(result.output().contains("Authenticated"), result.output());
        result = radauth("bob", "wrong", "DIGEST", "127.0.0.1", SECRET, "1");
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("Failed to authenticate"), result.output());
    }
}
