package com.brilafen.radclient4;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.radutil.Util;

import org.junit.jupiter.api.Test;

/**
 * Accounting through RADIUSClient, as a library caller uses it.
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
                list.add(44, "session-" + System.nanoTime()); // Acct-Session-Id
                assertEquals(5, client.accounting(list), client.getErrorString());
            }
        } finally {
            client.close();
        }
    }
}
