package unnamed;

import com.brilafen.radclient4.auth.eap.tls.ContentType;
import com.brilafen.radclient4.radutil.HandshakeType;

/**
 * TLS record container. Holds the 5 byte record header together with the
 * content data of the record.
 * @see ProtocolVersion
 */
final class TlsRecord {

    /**
     * The 5 byte TLS header length.
     */
    private static final int HEADER_LENGTH = 5;

    /**
     * The length of the content for this TLS record.
     */
    private int          dataLength;

    /**
     * The type of this TLS record, one of the values named by
     * {@link ContentType}.
     */
    private int          type;

    /**
     * The 5 bytes that comprise the TLS record header. Specifically, the
     * content type, protocol version, and content length.
     */
    private byte[]          header = new byte[HEADER_LENGTH];

    /**
     * The content data of this record, the length is stored in {@link #dataLength}
     */
    private byte[]          data;

    /**
     * Version bytes are fixed at construction; type and length are filled in later.
     */
    TlsRecord() {
        header[1] = ProtocolVersion.versionBytes[0];
        header[2] = ProtocolVersion.versionBytes[1];
        data = new byte[0];
        setLength(0);
    }

    protected final void setType(final int type) {
        this.type = type;
        header[0] = (byte) type;
    }

    /**
     * Wipes the old body and allocates a zeroed one. The header length is big-endian and keeps
     * only the low 16 bits; for example, 300 becomes 0x01 0x2C.
     */
    protected final void setLength(final int length) {
        clean();
        writeLength(length);
        data = new byte[length];
        dataLength = length;
    }

    /**
     * Appends after the current end and returns the new length. For example, 10 bytes plus 4 gives
     * 14, with the new bytes at 10..13.
     */
    protected final int append(byte[] data) {
        final int dlen = data.length;

        final int curLen = dataLength;

        grow(dlen);
        System.arraycopy(data, 0, this.data, curLen, dlen);

        return dataLength;
    }

    /**
     * Replaces the body with one of dataLength + growBy bytes, keeping the common prefix and
     * wiping the old array. A negative growBy drops bytes from the end; below -dataLength Java
     * throws NegativeArraySizeException.
     */
    private int grow(final int growBy) {
        final byte[] newData = new byte[dataLength + growBy];
        // copy bytes to new byte array if array had len>0, limit copy to the
        // shorter of the two arrays.
        if (newData.length > 0) {
            final int copyLength = ((newData.length > dataLength) ? dataLength
                    : newData.length);
            System.arraycopy(data, 0, newData, 0, copyLength);
        }

        ByteUtil.clean(data);

        data = newData;
        dataLength = newData.length;

        writeLength(dataLength);

        return dataLength;
    }

    /**
     * For example, shrinking 10 bytes by 3 keeps the first 7.
     */
    protected final int shrink(final int shrinkBy) {
        // grow by a negative amount
        return grow(-shrinkBy);
    }

    protected final int length() {
        return dataLength;
    }

    protected final int getType() {
        return type;
    }

    /**
     * Returns the live array, which changes with later calls on this record.
     */
    protected final byte[] getHeader() {
        return header;
    }

    protected final byte[] getData() {
        return data;
    }

    /**
     * Copies b, so the caller may reuse it.
     */
    protected final void setData(final byte[] b) {
        setLength(b.length);
        System.arraycopy(b, 0, data, 0, dataLength);
    }

    /**
     * The type is kept; only the body and the header length are reset.
     */
    protected final void clean() {
        ByteUtil.clean(data);
        dataLength = 0;
        data = new byte[0];
        writeLength(dataLength);
    }

    private void writeLength(final int len) {
        header[3] = (byte) (len >> 8);
        header[4] = (byte) len;
    }

    @Override
    public final String toString() {
        String out = "TLSRecord: "
                + "Length "
                + (HEADER_LENGTH + dataLength)
                + ", Type " + ContentType.getName(type);
        if (type == ContentType.HANDSHAKE) {
            out += " - " + HandshakeType.getName((data[0] & 0x0FF));
            // 4 is the handshake type byte plus its 3-byte length.
            out += ", Payload Length " + (dataLength - 4);
        } else {
            out += ", Payload Length " + dataLength;
        }
        return out;
    }

    protected final String toVerboseString() {
        return toString() + "\nData:\n"
                + ByteUtil.hexDump(data, dataLength);
    }
}
