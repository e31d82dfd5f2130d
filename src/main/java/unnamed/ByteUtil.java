package unnamed;

import com.brilafen.radclient4.radutil.Util;

import java.util.Arrays;

/**
 * Byte array helpers for the TLS code: wiping, joining, big-endian numbers and hex dumps.
 */
final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Overwrites the array with zeros; null is ignored.
     */
    static void clean(final byte[] data) {
        Util.clean(data);
    }

    static byte[] concat(final byte[]... parts) {
        int length = 0;
        for (final byte[] part : parts) {
            length += part.length;
        }
        final byte[] out = new byte[length];
        int offset = 0;
        for (final byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }

    /**
     * The low nBytes bytes of value, most significant first; intToBytes(300, 3) is 00 01 2C.
     */
    static byte[] intToBytes(final int value, final int nBytes) {
        final byte[] out = new byte[nBytes];
        for (int i = 0; i < nBytes; i++) {
            out[nBytes - 1 - i] = (byte) (value >>> (8 * i));
        }
        return out;
    }

    static String dump(final byte[] data) {
        return Util.dump(data);
    }

    /**
     * The first length bytes as a hex dump.
     */
    static String hexDump(final byte[] data, final int length) {
        return Util.dump(Arrays.copyOf(data, length));
    }
}
