/*
 * Runs RADIUSClient against the test server for accounting, and against a port that is expected to
 * give no reply for retransmission, where the wait times stated in the debug log show how the
 * timeout grows.
 */
package com.brilafen.radclient4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.radutil.Util;

import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Accounting and retransmission through RADIUSClient, as a library caller uses it.
 */
class RADIUSClientTest {
    @Test
    void accountingStartAndStopGetResponses() throws Exception {
        TestSupport.startServer();
        RADIUSClient client = new RADIUSClient("127.0.0.1", 1813, Util.toUTF8(TestSupport.SECRET),
            TimeoutContext.ACCOUNTING_LIMITED_COUNT.getContext());
        try {
            for (int status : new int[] {1, 2}) {
                AttributeList list = new AttributeList();
                list.add(1, "bob");
                list.add(40, status); // Acct-Status-Type Start, Stop
                // nanoTime keeps the session id distinct between requests and between runs.
                list.add(44, "session-" + System.nanoTime()); // Acct-Session-Id
                // 5 is the Accounting-Response code, and the client's error string is shown if
                // anything else comes back.
                assertEquals(5, client.accounting(list), client.getErrorString());
            }
        } finally {
            client.close();
        }
    }

    @Test
    void backsOffFromTheDefaultMinimumWithinASmallerMaximum() throws Exception {
        RADIUSClient client = new RADIUSClient("127.0.0.1", 1799, Util.toUTF8(TestSupport.SECRET),
            TimeoutContext.AUTHENTICATION.getContext());
        StringWriter log = new StringWriter();
        client.setDebugWriter(true, log);
        client.setTimeout(0, 500, 30, 10, 3); // minimum: the default 2000 ms, above the maximum
        try {
            AttributeList list = new AttributeList();
            list.add(1, "bob");
            // With no reply, authenticate gives up after its retries by throwing
            // ClientReceiveException.
            assertThrows(ClientReceiveException.class, () -> client.authenticate(list));
        } finally {
            client.close();
        }
        Matcher timeouts = Pattern.compile("after (\\d+) ms").matcher(log.toString());
        // The expected waits double from 500 ms, so the first three waits logged must read about
        // 500, 1000 and 2000.
        for (int expected : new int[] {500, 1000, 2000}) {
            assertTrue(timeouts.find(), log.toString());
            int timeout = Integer.parseInt(timeouts.group(1));
            // A tenth of the expected wait is allowed either way, so an expected 1000 accepts 900
            // to 1100 ms.
            assertTrue(Math.abs(timeout - expected) <= expected / 10, timeout + " ms for " + expected + "\n" + log);
        }
    }
}
