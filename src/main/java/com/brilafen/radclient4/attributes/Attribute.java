package com.brilafen.radclient4.attributes;

import com.brilafen.radclient4.radutil.Util;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * One RADIUS attribute: its type and value. The value of an EAP-Message may be longer than 253
 * bytes; it is split over several attributes only on the wire.
 */
public class Attribute {

    private final int tag;
    private byte[] data;

    public Attribute(int tag, byte[] data) {
        this.tag = tag;
        this.data = data.clone();
    }

    /**
     * A 32-bit integer value, most significant byte first.
     */
    public Attribute(int tag, int value) {
        this(tag, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /**
     * A text value, in UTF-8.
     */
    public Attribute(int tag, String value) {
        this(tag, Util.toUTF8(value));
    }

    public Attribute(int tag, InetAddress address) {
        this(tag, address.getAddress());
    }

    public int getTag() {
        return tag;
    }

    /**
     * A copy of the value.
     */
    public byte[] getData() {
        return data.clone();
    }

    public int getDataLength() {
        return data.length;
    }

    /**
     * The length on the wire: the value plus the type and length bytes.
     */
    public int getLength() {
        return data.length + 2;
    }

    /**
     * The value read as a 32-bit integer, most significant byte first.
     */
    public int getInt() {
        int value = 0;
        for (int i = 0; i < Math.min(4, data.length); i++) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    /**
     * Wipes the value.
     */
    public void clean() {
        Arrays.fill(data, (byte) 0);
    }

    @Override
    public String toString() {
        return AttributeList.format(0, tag, data);
    }
}
