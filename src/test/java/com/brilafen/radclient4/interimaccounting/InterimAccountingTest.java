/*
 * Runs InterimAccounting against the test RADIUS server on port 1813, with a 1-second interval and
 * a callback that supplies fixed counters. It then reads the server's detail files to count and
 * inspect the Interim-Update records for one session. A Start begins a series of updates, a Stop
 * ends it, and a later Start begins another. A second test checks, without a server, how
 * AccountingCallbackInfo splits 64-bit octet counts into a gigawords attribute and the low 32
 * bits.
 */
package com.brilafen.radclient4.interimaccounting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.TestSupport;
import com.brilafen.radclient4.TimeoutContext;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.radutil.SecretHolder;
import com.brilafen.radclient4.radutil.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Interim-Updates against the test FreeRADIUS, read back from its accounting detail file.
 */
class InterimAccountingTest {
    @BeforeAll
    static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    void sendsInterimUpdatesWithTheCallbackCountersUntilStopped() throws Exception {
        byte[] secret = Util.toUTF8(TestSupport.SECRET);
        RADIUSClient parent = new RADIUSClient("127.0.0.1", 1813, secret, TimeoutContext.ACCOUNTING.getContext());
        // A fresh session id on each run keeps records from earlier runs, left in the same detail
        // files, out of the counts.
        String session = "interim-" + System.nanoTime();
        InterimAccounting interim = new InterimAccounting(InetAddress.getByName("127.0.0.1"), 1813,
            new SecretHolder(secret), 1, false, info -> {
                // 5,000,000,000 is 1 × 2^32 + 705,032,704, so the record must show
                // Acct-Input-Gigawords 1 and Acct-Input-Octets 705032704. 3,000,000,000 is below
                // 2^32, so output gets no gigawords.
                info.setAccountingInfo(5_000_000_000L, 3_000_000_000L, 10, 20);
                info.setAcctTunnelPacketsLost(7);
            }, parent);
        try {
            interim.start(request(session, 1)); // Start
            // 2.5 s covers at least two 1 s intervals after the Start.
            Thread.sleep(2500);
            interim.start(request(session, 2)); // Stop
            // A short pause lets the server finish writing before the files are read.
            Thread.sleep(200);
            List<String> records = interimRecords(session);
            assertTrue(records.size() >= 2, "Interim-Updates in 2.5 s at a 1 s interval: " + records.size());
            for (String record : records) {
                for (String counter : List.of("Acct-Input-Gigawords = 1", "Acct-Input-Octets = 705032704",
                    "Acct-Output-Octets = 3000000000", "Acct-Input-Packets = 10", "Acct-Output-Packets = 20",
                    "Acct-Tunnel-Packets-Lost = 7")) {
                    assertTrue(record.contains("\t" + counter + "\n"), counter + " missing in\n" + record);
                }
                assertFalse(record.contains("Acct-Output-Gigawords"), record);
            }
            // 1.5 s more is past another interval, so a timer still running after Stop would have
            // added a record.
            Thread.sleep(1500);
            assertEquals(records.size(), interimRecords(session).size(), "Interim-Updates after Stop");

            interim.start(request(session, 1)); // a new Start runs a new series
            Thread.sleep(1300);
            assertTrue(interimRecords(session).size() > records.size(), "no Interim-Update after a new Start");
        } finally {
            interim.close();
            parent.close();
        }
    }

    @Test
    void splitsOctetCountsIntoGigawordsAndTheLow32Bits() {
        // The cases span the int sign bit (2^31), the largest 32-bit value and the first value
        // that needs gigawords (2^32). In the last case, (5 << 32) + 12345 splits into gigawords 5
        // and octets 12345.
        for (long value : new long[] {Integer.MAX_VALUE, 1L << 31, (1L << 32) - 1, 1L << 32, (5L << 32) + 12345}) {
            AccountingCallbackInfo info = new AccountingCallbackInfo(new AttributeList());
            info.setAccountingInfo(value, value, 0, 0);
            AttributeList list = info.getAttributeList();
            for (int[] types : new int[][] {{52, 42}, {53, 43}}) { // input, output: RFC 2869 sections 5.1, 5.2
                // The gigawords attribute appears only when the high word is non-zero; when it is
                // absent, getInt is expected to give 0.
                assertEquals(value >>> 32 > 0, list.contains(types[0]), types[0] + " for " + value);
                // Both halves go through toUnsignedLong, since values of 2^31 and above read back
                // as negative ints.
                assertEquals(value >>> 32, Integer.toUnsignedLong(list.getInt(types[0])), types[0] + " for " + value);
                assertEquals(value % (1L << 32), Integer.toUnsignedLong(list.getInt(types[1])), types[1] + " for " + value);
            }
        }
    }

    private static AttributeList request(String session, int status) {
        AttributeList list = new AttributeList();
        list.add(1, "bob");
        list.add(44, session); // Acct-Session-Id
        list.add(40, status); // Acct-Status-Type
        return list;
    }

    /** The session's Interim-Update records in the server's detail files. */
    private static List<String> interimRecords(String session) throws IOException {
        List<String> result = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of("target/radius/log/radacct/127.0.0.1"), "detail-*")) {
            for (Path file : files) {
                // Records in a detail file are separated by blank lines, so splitting on "\n\n"
                // yields one record per entry.
                for (String record : Files.readString(file).split("\n\n")) {
                    if (record.contains("\"" + session + "\"") && record.contains("Acct-Status-Type = Interim-Update")) {
                        // Splitting drops the newline of the record's last line; adding it back
                        // lets the tab-to-newline match in the test find the final attribute too.
                        result.add(record + "\n");
                    }
                }
            }
        }
        return result;
    }
}
