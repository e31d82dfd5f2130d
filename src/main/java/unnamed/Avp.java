package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * One Diameter AVP as EAP-TTLS carries it inside the tunnel (RFC 5281 section 10.1): a 4-byte
 * code, a flags byte (V 0x80 when a vendor id follows, M 0x40 mandatory), a 24-bit length
 * covering header and data but not padding, the 4-byte vendor id when V is set, the data, then
 * zeros up to a multiple of 4 bytes.
 */
public final class Avp {
    static final int FLAG_VENDOR = 0x80;
    static final int FLAG_MANDATORY = 0x40;

    private final int code;
    private final int flags;
    private final int vendorId;
    private byte[] data = new byte[0];

    /**
     * An AVP without a vendor id; a V bit in the flags is dropped since no vendor id follows.
     */
    public Avp(int code, byte flags) {
        this(code, flags & 0xff, 0);
    }

    /**
     * An AVP of the vendor; V is set for any vendor other than 0 and cleared for vendor 0.
     */
    public Avp(int code, int flags, int vendorId) {
        this.code = code;
        this.vendorId = vendorId;
        this.flags = vendorId != 0 ? (flags | FLAG_VENDOR) & 0xff : flags & ~FLAG_VENDOR & 0xff;
    }

    public Avp setData(byte[] data) {
        this.data = data.clone();
        return this;
    }

    int getCode() {
        return code;
    }

    int getVendorId() {
        return vendorId;
    }

    byte[] getData() {
        return data.clone();
    }

    /**
     * Writes the AVP with its padding.
     */
    void write(ByteArrayOutputStream out) {
        int length = ((flags & FLAG_VENDOR) != 0 ? 12 : 8) + data.length;
        if (length > 0xffffff) {
            throw new IllegalStateException("AVP " + code + " is too long: " + length + " bytes.");
        }
        writeInt(out, code);
        out.write(flags);
        out.write(length >> 16);
        out.write(length >> 8);
        out.write(length);
        if ((flags & FLAG_VENDOR) != 0) {
            writeInt(out, vendorId);
        }
        out.write(data, 0, data.length);
        for (int i = length; i % 4 != 0; i++) {
            out.write(0);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >> 24);
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }
}
