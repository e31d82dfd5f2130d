/*
 * Static byte helpers: uppercase hex rendering, content comparison of two byte arrays, and
 * long-to-bytes conversion that delegates to ByteUtil.
 */
package com.brilafen.misc;

public final class ByteUtils {
    private static final char[] DIGITS = { '0',
    '1',
    '2',
    '3',
    '4',
    '5',
    '6',
    '7',
    '8',
    '9',
    'A',
    'B',
    'C',
    'D',
    'E',
    'F'};
    private static final char[] NEWLINE = { '\r','\n'};

    static {
        new String(NEWLINE);
    }

    /**
     * Each byte becomes two digits, high nibble first, so an empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer hex=new StringBuffer();
        for (int i=0,n=bytes.length;i<n;i++) {
            // The mask is needed because the byte is sign-extended before shifting: byte -1 gives
            // (0xFFFFFFFF>>>4)&0x0f = 15, "F".
            hex.append(DIGITS[(bytes[i]>>>4)&0x0f])
            .append(DIGITS[bytes[i]&0x0f]);
        }
        return hex.toString();
    }
    /**
     * The 8 bytes of the value, most significant first.
     */
    public static byte[] toBytes(long value) {
        return ByteUtil.longToBytes(value);
    }
    /**
     * Two null arrays compare unequal, and lengths must match before any element is checked.
     */
    public static boolean cmp(byte b1[],byte b2[]) {
        if ((b1==null)||(b2==null)) {
            return false;
        }
        int len1,len2;

        len1=b1.length;
        len2=b2.length;
        if (len1!=len2) {
            return false;
        }
        for (int i=0;i<len1;i++) {
            if (b1[i]!=b2[i]) {
                return false;
            }
        }
        return true;
    }
}
