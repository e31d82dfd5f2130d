package com.brilafen.misc;

/**
 * Conversions between numbers and bytes.
 */
public final class ByteUtil {
    /**
     * The 8 bytes of the value, most significant first.
     */
    public static byte[] longToBytes(long value) {
        byte[] bytes=new byte[8];
        for (int i=7;i>=0;i--) {
            bytes[i]=(byte)value;
            value>>>=8;
        }
        return bytes;
    }
}
