/*
 * Checks AvpList against the hand-built RFC 5281 bytes in ENCODED, in both directions. An
 * AttributeList with User-Name and a vendor 311 attribute must encode to exactly those bytes, and
 * the same bytes must decode to two attributes carrying the original data. A 300-byte EAP-Message
 * must survive a round trip as a single AVP.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.VendorSpecific;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/**
 * RFC 5281 AVP encoding against bytes worked out by hand.
 */
class AvpListTest {
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] USER = "alice".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] CHALLENGE = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
    // User-Name: code 1, M, length 13, "alice", 3 padding bytes.
    // MS-CHAP-Challenge: code 11, V+M, length 28, vendor 311, 16 bytes, no padding.
    private static final byte[] ENCODED = HEX.parseHex("00000001" + "4000000d" + "616c696365000000"
            + "0000000b" + "c000001c" + "00000137" + "000102030405060708090a0b0c0d0e0f");

    @Test
    void encodesAttributesAsAvps() {
        AttributeList list = new AttributeList();
        list.add(1, USER);
        VendorSpecific microsoft = new VendorSpecific(311);
        microsoft.add(11, CHALLENGE);
        // The vendor attribute goes in as one Vendor-Specific attribute, yet it must come out as
        // the AVP with code 11, the V flag and vendor 311 that ENCODED spells out.
        list.add(microsoft.getAttribute());
        assertArrayEquals(ENCODED, new AvpList(list).toBytes());
    }

    @Test
    void decodesAvpsAsAttributes() {
        AttributeList list = new AvpList(ENCODED).toAttributeList();
        assertEquals(2, list.size());
        assertArrayEquals(USER, list.getAttribute(1).getData());
        assertArrayEquals(CHALLENGE, list.getVendorSpecific(311, 11)[0].getData());
    }

    @Test
    void carriesALongEapMessageWhole() {
        AttributeList list = new AttributeList();
        list.add(79, new byte[300]);
        byte[] encoded = new AvpList(list).toBytes();
        // 0x134 = 308 = 8-byte header + 300 data bytes, and 300 is a multiple of 4, so the AVP has
        // no padding and the whole value sits under one header.
        assertArrayEquals(HEX.parseHex("0000004f" + "40000134"), Arrays.copyOf(encoded, 8));
        assertEquals(308, encoded.length);
        assertEquals(300, new AvpList(encoded).toAttributeList().getAttribute(79).getDataLength());
    }
}
