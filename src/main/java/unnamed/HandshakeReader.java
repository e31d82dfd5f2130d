package unnamed;

import java.util.Arrays;

/**
 * Walks the handshake messages of one handshake record and reads the fields of the current one.
 * A message must lie wholly inside the record; one split over records is refused.
 */
final class HandshakeReader {

    private final byte[] data;
    private int next;
    private int start;
    private int end;
    private int position;

    HandshakeReader(final TlsRecord record) {
        data = Arrays.copyOf(record.getData(), record.length());
    }

    /**
     * Moves to the next message, whatever was left unread of the current one. False when the
     * record has no more.
     */
    boolean next() throws TlsAlertException {
        if (next >= data.length) {
            return false;
        }
        if (data.length - next < 4) {
            throw new TlsAlertException("Truncated handshake header", 2, 50);
        }
        start = next;
        position = start + 4;
        final int length = ((data[start + 1] & 0xFF) << 16) | ((data[start + 2] & 0xFF) << 8)
                | (data[start + 3] & 0xFF);
        if (length > data.length - position) {
            throw new TlsAlertException("Handshake message longer than its record", 2, 50);
        }
        end = position + length;
        next = end;
        return true;
    }

    int getType() {
        return data[start] & 0xFF;
    }

    /**
     * The whole current message with its 4-byte header, as it is hashed.
     */
    byte[] getMessage() {
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * Bytes of the current message not read yet.
     */
    int remaining() {
        return end - position;
    }

    /**
     * Reads an unsigned big-endian number of nBytes bytes.
     */
    int readInt(final int nBytes) throws TlsAlertException {
        final byte[] bytes = readBytes(nBytes);
        int value = 0;
        for (final byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    byte[] readBytes(final int n) throws TlsAlertException {
        if (n < 0 || n > end - position) {
            throw new TlsAlertException("Handshake message too short", 2, 50);
        }
        position += n;
        return Arrays.copyOfRange(data, position - n, position);
    }
}
