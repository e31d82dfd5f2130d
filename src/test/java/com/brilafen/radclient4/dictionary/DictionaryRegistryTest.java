/*
 * Exercises the static DictionaryRegistry. It covers name, tag, value and vendor lookups in both
 * directions, data and encryption types, adding a vendor dictionary at run time, and an
 * AttributeList printing itself through those names. The Versioned dictionary shows that the
 * registry keeps, for one vendor, the version that isLater reports as newer. Nothing registered
 * here is removed afterwards, so Cisco and the test vendor remain for any test that follows in the
 * same JVM.
 */
package com.brilafen.radclient4.dictionary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.Cisco;
import com.brilafen.radclient4.radutil.Util;

import org.junit.jupiter.api.Test;

/**
 * Lookups through DictionaryRegistry as a caller makes them, and which of two versions of a
 * dictionary answers.
 */
class DictionaryRegistryTest {
    private static final int TEST_VENDOR = 65001;

    @Test
    void looksUpAttributesValuesAndVendors() {
        // lookupTag turns a name into an attribute number and lookupName does the reverse.
        // lookupValue takes the attribute number plus either the number or the name of a value.
        assertEquals(1, DictionaryRegistry.lookupTag("User-Name"));
        assertEquals("Acct-Status-Type", DictionaryRegistry.lookupName(40));
        assertEquals("Interim-Update", DictionaryRegistry.lookupValue(40, 3));
        assertEquals(2, DictionaryRegistry.lookupValue(40, "Stop"));
        assertEquals(311, DictionaryRegistry.getVendor("Microsoft"));
        assertEquals("ADSL-Forum", DictionaryRegistry.getVendor(3561));
        assertEquals(26, DictionaryRegistry.lookupTag(311, "MS-CHAP2-Success"));
        assertArrayEquals(new String[] {"Required", "Not-Allowed", "Allowed"}, DictionaryRegistry.getAllValues(311, 13));
        assertEquals(DictionaryRegistry.INTEGER, DictionaryRegistry.getDataType(40));
        // Attribute 2 (User-Password) and attribute 69 (Tunnel-Password) map to the two hiding
        // schemes; the two-argument form takes vendor 0 for standard attributes.
        assertEquals(DictionaryRegistry.ENCRYPT1, DictionaryRegistry.getEncryptionType(2));
        assertEquals(DictionaryRegistry.ENCRYPT2, DictionaryRegistry.getEncryptionType(0, 69));

        DictionaryRegistry.addDictionary(new Cisco()); // as LEAPClient does
        assertEquals(9, DictionaryRegistry.getVendor("Cisco"));
        assertEquals("Lost-Carrier", DictionaryRegistry.lookupValue(9, Cisco.Cisco_Disconnect_Cause, 11));

        AttributeList list = new AttributeList();
        list.add(1, "bob");
        list.add(40, 3);
        // 3,000,000,000 overflows int to a negative value, yet the printed list must show it as
        // unsigned 3000000000.
        list.add(43, (int) 3_000_000_000L);
        list.add(4, new byte[] {127, 0, 0, 1});
        list.add(DictionaryRegistry.createVendorSpecific("Cisco", "Cisco-AVPair", Util.toUTF8("shell:priv-lvl=15")));
        list.add(DictionaryRegistry.createVendorSpecific("ADSL-Forum", "ADSL-Agent-Circuit-Id", Util.toUTF8("port 7")));
        // Named values print as their names, addresses as dotted quads and strings in quotes, each
        // on an indented line; vendor attributes print under their own names.
        assertEquals("  User-Name = \"bob\"\n"
            + "  Acct-Status-Type = Interim-Update\n"
            + "  Acct-Output-Octets = 3000000000\n"
            + "  NAS-IP-Address = 127.0.0.1\n"
            + "  Cisco-AVPair = \"shell:priv-lvl=15\"\n"
            + "  ADSL-Agent-Circuit-Id = \"port 7\"\n", list.toString());
        assertEquals(9, list.getVendorSpecific(9)[0].getVendorId());
    }

    @Test
    void aLaterVersionReplacesTheRegisteredOneAndAnEarlierDoesNot() {
        DictionaryRegistry.addDictionary(new Versioned(1));
        assertEquals("Test-Attribute-1", DictionaryRegistry.lookupName(TEST_VENDOR, 1));
        DictionaryRegistry.addDictionary(new Versioned(2));
        assertEquals("Test-Attribute-2", DictionaryRegistry.lookupName(TEST_VENDOR, 1));
        // lookupTag gives 0 for a name that no registered dictionary has, so version 1's name is
        // gone once version 2 replaces it.
        assertEquals(0, DictionaryRegistry.lookupTag(TEST_VENDOR, "Test-Attribute-1"));
        DictionaryRegistry.addDictionary(new Versioned(1));
        // Version 1 isn't later than version 2, so adding it again leaves version 2 in place.
        assertEquals("Test-Attribute-2", DictionaryRegistry.lookupName(TEST_VENDOR, 1));
    }

    /** One dictionary in versions; each names attribute 1 of the test vendor after its version. */
    static final class Versioned extends RADIUSDictionary {
        private final int version;

        Versioned(int version) {
            this.version = version;
            setVendorId(TEST_VENDOR);
            add("Test-Attribute-" + version, 1, DictionaryRegistry.STRING);
        }

        @Override
        public boolean isLater(RADIUSDictionary other) {
            // The cast holds only when the other dictionary is also a Versioned. The method
            // answers true only for a strictly higher version, so an equal version gives false.
            return version > ((Versioned) other).version;
        }
    }
}
