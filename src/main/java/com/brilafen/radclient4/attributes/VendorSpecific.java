package com.brilafen.radclient4.attributes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Vendor-Specific attribute (26, RFC 2865 section 5.26): a vendor id and that vendor's
 * sub-attributes, each a one-byte type, a one-byte length and the value.
 */
public class VendorSpecific {

    private final int vendorId;
    private final List<Attribute> attributes = new ArrayList<Attribute>();

    public VendorSpecific(int vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * Reads a Vendor-Specific attribute's value.
     */
    public VendorSpecific(Attribute attribute) {
        byte[] data = attribute.getData();
        vendorId = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        int offset = 4;
        while (offset + 2 <= data.length) {
            int length = data[offset + 1] & 0xff;
            if (length < 2 || offset + length > data.length) {
                break;
            }
            byte[] value = new byte[length - 2];
            System.arraycopy(data, offset + 2, value, 0, value.length);
            attributes.add(new Attribute(data[offset] & 0xff, value));
            offset += length;
        }
    }

    public int getVendorId() {
        return vendorId;
    }

    public void add(int type, byte[] value) {
        attributes.add(new Attribute(type, value));
    }

    public int size() {
        return attributes.size();
    }

    /**
     * The sub-attribute at the index, with the vendor's type as its tag.
     */
    public Attribute getAttributeAt(int index) {
        return attributes.get(index);
    }

    /**
     * This vendor's sub-attributes packed into one Vendor-Specific attribute.
     */
    public Attribute getAttribute() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(vendorId >> 24);
        out.write(vendorId >> 16);
        out.write(vendorId >> 8);
        out.write(vendorId);
        for (Attribute attribute : attributes) {
            out.write(attribute.getTag());
            out.write(attribute.getLength());
            out.write(attribute.getData(), 0, attribute.getDataLength());
        }
        return new Attribute(26, out.toByteArray());
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Attribute attribute : attributes) {
            result.append(AttributeList.format(vendorId, attribute.getTag(), attribute.getData())).append('\n');
        }
        return result.toString();
    }
}
