/*
 * Runs the radauth command through TestSupport.radauth against the test RADIUS server. The
 * arguments are user, password, authentication type, server, secret and NAS port, in that order,
 * with an optional NAS identifier after them. Each run is judged by its exit code and printed
 * text. Success gives 0. Wrong passwords, a wrong secret, bad arguments and an unreachable server
 * each give 1, and the message tells them apart.
 */
package com.brilafen.radclient4.radutil;

import static com.brilafen.radclient4.TestSupport.SECRET;
import static com.brilafen.radclient4.TestSupport.radauth;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.TestSupport;
import com.brilafen.radclient4.TestSupport.Result;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * radauth's non-EAP jobs, run as its users run it, against the test FreeRADIUS.
 */
class RadauthTest {
    @BeforeAll
    static void server() throws Exception {
        TestSupport.startServer();
    }

    @ParameterizedTest
    @ValueSource(strings = {"PAP", "CHAP", "MSCHAP", "MSCHAPV2", "SHUTDOWN"})
    void authenticates(String type) throws Exception {
        Result result = radauth("bob", "hello", type, "127.0.0.1", SECRET, "1");
        assertEquals(0, result.exitCode(), result.output());
        assertTrue(result.output().contains("Authenticated"), result.output());
        assertTrue(result.output().contains("Attributes returned from server:"), result.output());
        if (type.equals("MSCHAP")) {
            assertTrue(result.output().contains("MPPE keys: "), result.output());
        }
    }

    @Test
    void sendsTheNasIdentifierGivenAfterTheNasPort() throws Exception {
        Result result = radauth("bob", "hello", "PAP", "127.0.0.1", SECRET, "1", "nas-seven");
        assertEquals(0, result.exitCode(), result.output());
        // The identifier must be the first attribute printed, right under the "Sending
        // Attributes:" heading.
        assertTrue(result.output().contains("Sending Attributes:\n  NAS-Identifier = \"nas-seven\"\n"), result.output());
    }

    @ParameterizedTest
    @ValueSource(strings = {"PAP", "MSCHAPV2"})
    void refusesWrongPassword(String type) throws Exception {
        Result result = radauth("bob", "wrong", type, "127.0.0.1", SECRET, "1");
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("Failed to authenticate"), result.output());
    }

    @Test
    void refusesReplyUnderAnotherSecret() throws Exception {
        // The server answers under its own secret, so radauth's Response Authenticator check
        // fails, and that is what it reports rather than a rejection.
        Result result = radauth("bob", "hello", "PAP", "127.0.0.1", "notthesecret", "1");
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("Response Authenticator"), result.output());
    }

    @Test
    void showsUsageOnBadArguments() throws Exception {
        // Three malformed runs: the NAS port missing, a non-numeric port after the server address,
        // and a non-numeric NAS port.
        for (String[] arguments : new String[][] {{"bob", "hello", "PAP", "127.0.0.1", SECRET},
            {"bob", "hello", "PAP", "127.0.0.1:port", SECRET, "1"}, {"bob", "hello", "PAP", "127.0.0.1", SECRET, "one"}}) {
            Result result = radauth(arguments);
            assertEquals(1, result.exitCode(), result.output());
            assertTrue(result.output().contains("Usage Error"), result.output());
        }
        // An unknown type fails with a message of its own.
        Result result = radauth("bob", "hello", "TELEPATHY", "127.0.0.1", SECRET, "1");
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("unknown authentication type"), result.output());
    }

    @Test
    void givesUpWhenNoServerAnswers() throws Exception {
        // The host:port form points radauth at port 1799, where no server listens, so no reply
        // comes.
        Result result = radauth("bob", "hello", "PAP", "127.0.0.1:1799", SECRET, "1");
        assertEquals(1, result.exitCode(), result.output());
        assertTrue(result.output().contains("Radius authentication failed"), result.output());
    }
}
