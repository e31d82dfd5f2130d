/*
 * Checks BitArray over 40 bits, which spans two 32-bit words, so setting, reading, counting,
 * searching and byte conversion all cross the word boundary at bit 32.
 */
package com.brilafen.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A BitArray over more than one 32-bit word, bit 0 being the top bit of the first byte.
 */
class BitArrayTest {
    @Test
    void setsClearsCountsAndConvertsBitsInNetworkOrder() {
        BitArray array = new BitArray(40);
        for (int i : new int[] {0, 1, 2, 31, 32, 39, 40}) {
            array.set(i); // 40 is past the end and ignored
        }
        array.set(2, false);
        assertTrue(array.get(0) && array.get(31) && array.get(32) && array.get(39));
        assertFalse(array.get(2) || array.get(40));
        // Bits 0, 1, 31, 32 and 39 remain after bit 2 is cleared, hence five.
        assertEquals(5, array.cardinality());
        assertEquals(2, array.nextClearBit(0));
        assertEquals(33, array.nextClearBit(31));
        assertEquals("1100000000000000000000000000000110000001", array.toString());
        // 0xc0 holds bits 0 and 1, 0x01 in the fourth byte is bit 31, and 0x81 is bits 32 and 39.
        byte[] bytes = {(byte) 0xc0, 0, 0, 0x01, (byte) 0x81};
        assertArrayEquals(bytes, array.toByteArray());
        assertEquals(array.toString(), new BitArray(bytes).toString());

        array.clear();
        assertEquals(0, array.cardinality());
        // With every bit set, the search returns the length, 40.
        assertEquals(40, new BitArray(new byte[] {-1, -1, -1, -1, -1}).nextClearBit(0));
    }
}
