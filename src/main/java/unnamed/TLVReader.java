package unnamed;

/**
 * Reads the TLVs of an EAP-TLV payload in order.
 */
public final class TLVReader {
    private final byte[] data;
    private int offset = 0;

    public TLVReader(final byte[] data) {
        this.data = data;
    }

    /**
     * Whether a whole TLV follows.
     */
    public boolean hasNext() {
        return offset + 4 <= data.length && offset + 4 + length(offset) <= data.length;
    }

    public TLV next() {
        final int flagsAndType = ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
        final byte[] value = new byte[length(offset)];
        System.arraycopy(data, offset + 4, value, 0, value.length);
        offset += 4 + value.length;
        return new TLV(flagsAndType, value);
    }

    private int length(final int at) {
        return ((data[at + 2] & 0xff) << 8) | (data[at + 3] & 0xff);
    }

    /**
     * The whole TLVs of the data, without any trailing bytes that do not make a whole TLV.
     */
    public byte[] unwrap() {
        final int start = offset;
        while (hasNext()) {
            next();
        }
        final byte[] result = new byte[offset - start];
        System.arraycopy(data, start, result, 0, result.length);
        offset = start;
        return result;
    }
}
