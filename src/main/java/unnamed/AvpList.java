package unnamed;

import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.VendorSpecific;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The AVPs of one EAP-TTLS message (RFC 5281 section 10), converted from and to RADIUS
 * attributes. A list made by {@link #outer} instead wraps attributes that go out as they are in
 * an outer RADIUS packet rather than inside the TLS tunnel.
 */
public final class AvpList {
    private static final int VENDOR_SPECIFIC = 26;

    private final List<Avp> avps = new ArrayList<Avp>();
    private AttributeList attributeList;

    public AvpList() {
    }

    /**
     * One mandatory AVP per attribute, with the attribute type as its code; each sub-attribute
     * of a Vendor-Specific attribute becomes an AVP of that vendor. The values are carried whole,
     * so an EAP-Message longer than 253 bytes stays one AVP.
     */
    public AvpList(AttributeList list) {
        for (Attribute attribute : list.toArray()) {
            if (attribute.getTag() == VENDOR_SPECIFIC && attribute.getDataLength() >= 4) {
                VendorSpecific vendorSpecific = new VendorSpecific(attribute);
                for (int i = 0; i < vendorSpecific.size(); i++) {
                    Attribute sub = vendorSpecific.getAttributeAt(i);
                    add(new Avp(sub.getTag(), Avp.FLAG_MANDATORY, vendorSpecific.getVendorId()).setData(sub.getData()));
                }
            } else {
                add(new Avp(attribute.getTag(), Avp.FLAG_MANDATORY, 0).setData(attribute.getData()));
            }
        }
    }

    /**
     * Reads the AVPs of decrypted tunnel data. Reading stops at an AVP whose length does not fit
     * its header or runs past the data, as AttributeList does with attributes.
     */
    public AvpList(byte[] data) {
        int offset = 0;
        while (offset + 8 <= data.length) {
            int code = readInt(data, offset);
            int flags = data[offset + 4] & 0xff;
            int length = ((data[offset + 5] & 0xff) << 16) | ((data[offset + 6] & 0xff) << 8) | (data[offset + 7] & 0xff);
            int header = (flags & Avp.FLAG_VENDOR) != 0 ? 12 : 8;
            if (length < header || length > data.length - offset) {
                break;
            }
            int vendorId = header == 12 ? readInt(data, offset + 8) : 0;
            byte[] value = new byte[length - header];
            System.arraycopy(data, offset + header, value, 0, value.length);
            add(new Avp(code, flags, vendorId).setData(value));
            offset += (length + 3) & ~3;
        }
    }

    /**
     * A list that stands for the attributes themselves, to be sent as an outer RADIUS packet
     * instead of inside the tunnel: {@link #hasAttributeList()} is true for it.
     */
    public static AvpList outer(AttributeList list) {
        AvpList result = new AvpList();
        result.attributeList = list;
        return result;
    }

    public void add(Avp avp) {
        avps.add(avp);
    }

    /**
     * Whether this list was made by {@link #outer} and goes outside the tunnel.
     */
    public boolean hasAttributeList() {
        return attributeList != null;
    }

    /**
     * The attributes given to {@link #outer}, or null.
     */
    public AttributeList getAttributeList() {
        return attributeList;
    }

    /**
     * The AVPs, each padded to a multiple of 4 bytes, as the tunnel carries them.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Avp avp : avps) {
            avp.write(out);
        }
        return out.toByteArray();
    }

    /**
     * The AVPs as attributes: a vendor's AVP becomes a Vendor-Specific attribute of that vendor,
     * any other AVP the attribute whose type is its code.
     */
    public AttributeList toAttributeList() {
        AttributeList list = new AttributeList();
        for (Avp avp : avps) {
            if (avp.getVendorId() != 0) {
                VendorSpecific vendorSpecific = new VendorSpecific(avp.getVendorId());
                vendorSpecific.add(avp.getCode(), avp.getData());
                list.add(vendorSpecific.getAttribute());
            } else {
                list.add(new Attribute(avp.getCode(), avp.getData()));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return hasAttributeList() ? "Outer packet:\n" + attributeList : toAttributeList().toString();
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8)
                | (data[offset + 3] & 0xff);
    }
}
