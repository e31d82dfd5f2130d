package unnamed;

/**
 * One TLS record (5-byte header and body) found in a byte array of joined records.
 */
final class RecordFragment {

    private final int length;

    /**
     * Reads the record header at offset; the body must be present in full.
     */
    RecordFragment(final byte[] data, final int offset) throws TlsAlertException {
        if (data.length - offset < 5) {
            throw new TlsAlertException("Truncated record header", 2, 50);
        }
        length = ((data[offset + 3] & 0xFF) << 8) | (data[offset + 4] & 0xFF);
        if (data.length - offset - 5 < length) {
            throw new TlsAlertException("Truncated record body", 2, 50);
        }
    }

    /**
     * Header plus body length.
     */
    int encodedLength() {
        return 5 + length;
    }
}
