/*
 * Runs radauth in separate JVMs for EAP-TLS, PEAP and TTLS with each inner method, with and
 * without a client key store. It checks success, failure on a wrong password or an unsigned
 * certificate, and the usage error for a missing store file. One test drives the TLS engine
 * directly on a cut-short server flight. The shared server is started once before all tests.
 */
package com.brilafen.radclient4.auth.eap.tls;

import static com.brilafen.radclient4.TestSupport.SECRET;
import static com.brilafen.radclient4.TestSupport.assertEapSucceeds;
import static com.brilafen.radclient4.TestSupport.radauth;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.TestSupport;
import com.brilafen.radclient4.TestSupport.Result;
import com.brilafen.radclient4.radutil.ByteInputStream;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * radauth's EAP-TLS, PEAP and TTLS against the test FreeRADIUS, over the project's own TLS 1.0.
 */
class TlsAuthTest {
    /**
     * A key store argument is the file path followed by its password after a colon.
     */
    private static final String KEY_STORE = "target/radius/raddb/certs/client.p12:whatever";

    @BeforeAll
    static void server() throws Exception {
        TestSupport.startServer();
    }

    private static void assertFails(Result result) {
        assertEquals(1, result.exitCode(), result.output());
        // A failure must be a plain exit with 1, not an uncaught exception's stack trace.
        assertFalse(result.output().contains("Exception in thread"), result.output());
    }

    @Test
    void authenticatesByClientCertificate() throws Exception {
        Result result = radauth("bob", "hello", "EAP-TLS", "127.0.0.1", SECRET, "1", KEY_STORE);
        assertEapSucceeds(result);
        assertTrue(result.output().contains("Certificate Callback: there are"), result.output());
    }

    @Test
    void failsWithCertificateTheServerDidNotSign() throws Exception {
        File store = new File("target/stranger.p12");
        // The store is deleted first, so keytool creates a new store with a new key pair on each
        // run.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
            "stranger", "-keyalg", "RSA", "-dname", "CN=stranger", "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", "whatever").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // keytool's self-signed certificate is not signed by the server's authority, so
        // authentication must fail without a crash.
        assertFails(radauth("bob", "hello", "EAP-TLS", "127.0.0.1", SECRET, "1", store.getPath() + ":whatever"));
    }

    @Test
    void showsUsageForKeyStoreThatIsNotAFile() throws Exception {
        // A store path that names no file gives a usage error, not a TLS failure.
        Result result = radauth("bob", "hello", "EAP-TLS", "127.0.0.1", SECRET, "1", "target/none.p12:whatever");
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("Usage Error: TLS"), result.output());
    }

    @Test
    void authenticatesByPeap() throws Exception {
        assertEapSucceeds(radauth("bob", "hello", "EAP-PEAP", "127.0.0.1", SECRET, "1"));
        assertEapSucceeds(radauth("bob", "hello", "EAP-PEAP", "127.0.0.1", SECRET, "1", KEY_STORE));
        assertFails(radauth("bob", "wrong", "EAP-PEAP", "127.0.0.1", SECRET, "1"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"PAP", "CHAP", "MSCHAP", "MSCHAPV2", "EAP-MD5", "EAP-MSCHAPV2", "EAP-GTC"})
    void authenticatesByTtls(String inner) throws Exception {
        Result result = radauth("bob", "hello", "EAP-TTLS." + inner, "127.0.0.1", SECRET, "1");
        assertEapSucceeds(result);
        assertTrue(result.output().contains("Checking session keys: Good"), result.output());
        assertEapSucceeds(radauth("bob", "hello", "EAP-TTLS." + inner, "127.0.0.1", SECRET, "1", KEY_STORE));
        assertFails(radauth("bob", "wrong", "EAP-TTLS." + inner, "127.0.0.1", SECRET, "1"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"EAP-PEAP", "EAP-TTLS.EAP-GTC"})
    void failsWhenTheServerRejectsTheInnerPassword(String type) throws Exception {
        Result result = radauth("bob", "wrong", type, "127.0.0.1", SECRET, "1");
        assertFails(result);
        // The reject must show up both as the RADIUS Access-Reject line and as a FAIL state.
        assertTrue(result.output().contains("Packet type Access-Reject received."), result.output());
        assertTrue(result.output().contains("PublicState is FAIL"), result.output());
    }

    @Test
    void namesInnerEapRequestsInsideTunnel() throws Exception {
        // anyone:bob gives two names; the dump must show bob as the User-Name inside the tunnel.
        Result result = radauth("anyone:bob", "hello", "EAP-TTLS.EAP-MD5", "127.0.0.1", SECRET, "1");
        assertEapSucceeds(result);
        // the tunnelled plain text, its dump lines joined, holds a User-Name AVP (1) of "bob"
        String plain = result.output().replaceAll("\n[0-9A-F]{4}: ", "");
        // The hex is AVP code 1, flags 0x40, length 0x00000B (8 header bytes + 3 for bob), then
        // bob and one byte of padding to a 4-byte boundary.
        assertTrue(plain.contains("000000014000000B626F6200"), result.output());
    }

    @Test
    void authenticatesTunnelledNameInsideTunnel() throws Exception {
        assertEapSucceeds(radauth("anyone:bob", "hello", "EAP-TTLS.PAP", "127.0.0.1", SECRET, "1"));
        // A wrong password still fails when the inner name differs from the outer one.
        assertFails(radauth("anyone:bob", "wrong", "EAP-TTLS.PAP", "127.0.0.1", SECRET, "1"));
    }

    @Test
    void serverFlightThatEndsBeforeServerHelloDoneIsOutOfData() throws Exception {
        TlsEngine engine = new TlsEngine(null);
        engine.process(new ByteInputStream(new byte[0]));
        // One record with only a ServerHello: TLS 1.0, zero random, no session id, AES128-SHA, no compression.
        byte[] flight = new byte[47];
        // The record header is 22, TLS 1.0, length 42. Handshake type 2 follows with length 38 = 2
        // version + 32 random + 1 session id length + 2 cipher + 1 compression. That makes 5 + 42
        // = 47 bytes in all.
        System.arraycopy(new byte[] {22, 3, 1, 0, 42, 2, 0, 0, 38, 3, 1}, 0, flight, 0, 11);
        // Offset 45 is the low byte of the cipher suite: 5 record + 4 handshake + 2 version + 32
        // random + 1 session id length + 1.
        flight[45] = 0x2F;
        engine.process(new ByteInputStream(flight));
        // With no ServerHelloDone in the flight, the engine's client alert must carry description
        // 40.
        assertEquals(40, engine.getClientAlert().getDescription(), engine.getClientAlert().getMessage());
    }

    @Test
    void refusesInnerTypeTtlsDoesNotOffer() throws Exception {
        Result result = radauth("bob", "hello", "EAP-TTLS.FOO", "127.0.0.1", SECRET, "1");
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("TTLS authentication type of FOO is not available."), result.output());
    }
}
