package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * PEAPv0's Result TLV: reading what FreeRADIUS sends and building the answer it expects.
 */
class TLVTest {
    private static final HexFormat HEX = HexFormat.of();

    @Test
    void readsTheServersResultTlv() {
        // M bit and Result (3), length 2, status success (1); trailing bytes make no whole TLV
        TLVReader reader = new TLVReader(new TLVReader(HEX.parseHex("80030002000100")).unwrap());
        assertTrue(reader.hasNext());
        TLV tlv = reader.next();
        assertEquals(3, tlv.getType());
        assertTrue(tlv.isMandatory());
        assertEquals(1, tlv.getStatus());
        assertFalse(reader.hasNext());
        assertEquals(2, new TLVReader(HEX.parseHex("000300020002")).next().getStatus());
    }

    @Test
    void buildsTheAnswers() {
        // EAP-Response, identifier, length 11, EAP-TLV (33), mandatory Result TLV with the status
        assertArrayEquals(HEX.parseHex("0207000b21800300020001"), ResultTLV.success(7));
        assertArrayEquals(HEX.parseHex("0207000b21800300020002"), ResultTLV.failure(7));
    }
}
