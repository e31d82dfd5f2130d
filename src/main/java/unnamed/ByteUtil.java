package unnamed;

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
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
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
        return hexDump(data, data.length);
    }

    /**
     * The first length bytes as hex, 16 to a line, each line led by its offset.
     */
    static String hexDump(final byte[] data, final int length) {
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i % 16 == 0) {
                out.append(i == 0 ? "" : "\n").append(String.format("%04x:", i));
            }
            out.append(String.format(" %02x", data[i] & 0xFF));
        }
        return out.toString();
    }
}
