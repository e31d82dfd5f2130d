package com.brilafen.radclient4.attributes;

import com.brilafen.radclient4.dictionary.DictionaryRegistry;
import com.brilafen.radclient4.radutil.Util;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of RADIUS attributes, as a request or reply carries them. A repeated type keeps
 * each of its attributes, in order.
 */
public class AttributeList {

    /**
     * EAP-Message (RFC 3579): its value is split over several attributes on the wire.
     */
    private static final int EAP_MESSAGE = 79;

    private final List<Attribute> attributes = new ArrayList<Attribute>();

    public AttributeList() {
    }

    /**
     * A list holding the same attributes as the given one.
     */
    public AttributeList(AttributeList list) {
        add(list);
    }

    /**
     * Reads the attributes of a packet; split EAP-Message values are joined into one attribute.
     */
    public AttributeList(byte[] packet, int offset, int end) {
        ByteArrayOutputStream eapMessage = null;
        while (offset + 2 <= end) {
            int length = packet[offset + 1] & 0xff;
            if (length < 2 || offset + length > end) {
                break;
            }
            int tag = packet[offset] & 0xff;
            if (tag == EAP_MESSAGE && eapMessage != null) {
                eapMessage.write(packet, offset + 2, length - 2);
            } else if (tag == EAP_MESSAGE) {
                eapMessage = new ByteArrayOutputStream();
                eapMessage.write(packet, offset + 2, length - 2);
                attributes.add(null); // keeps the place of the joined EAP-Message
            } else {
                byte[] value = new byte[length - 2];
                System.arraycopy(packet, offset + 2, value, 0, value.length);
                attributes.add(new Attribute(tag, value));
            }
            offset += length;
        }
        if (eapMessage != null) {
            attributes.set(attributes.indexOf(null), new Attribute(EAP_MESSAGE, eapMessage.toByteArray()));
        }
    }

    public void add(Attribute attribute) {
        attributes.add(attribute);
    }

    /**
     * Adds each attribute of the array; a null array adds nothing.
     */
    public void add(Attribute[] array) {
        if (array != null) {
            for (Attribute attribute : array) {
                attributes.add(attribute);
            }
        }
    }

    public void add(AttributeList list) {
        attributes.addAll(list.attributes);
    }

    public void add(int tag, byte[] value) {
        add(new Attribute(tag, value));
    }

    public void add(int tag, String value) {
        add(new Attribute(tag, value));
    }

    public void add(int tag, int value) {
        add(new Attribute(tag, value));
    }

    public void add(int tag, InetAddress address) {
        add(new Attribute(tag, address));
    }

    public boolean contains(int tag) {
        return getAttribute(tag) != null;
    }

    /**
     * The first attribute of the type, or null.
     */
    public Attribute getAttribute(int tag) {
        for (Attribute attribute : attributes) {
            if (attribute.getTag() == tag) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The integer value of the first attribute of the type, or 0 when there is none.
     */
    public int getInt(int tag) {
        Attribute attribute = getAttribute(tag);
        return attribute == null ? 0 : attribute.getInt();
    }

    /**
     * Replaces the first attribute of the type by one with the value, or adds one.
     */
    public void set(int tag, byte[] value) {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).getTag() == tag) {
                attributes.set(i, new Attribute(tag, value));
                return;
            }
        }
        add(tag, value);
    }

    public void deleteAll(int tag) {
        for (Iterator<Attribute> iterator = attributes.iterator(); iterator.hasNext();) {
            if (iterator.next().getTag() == tag) {
                iterator.remove();
            }
        }
    }

    /**
     * The attributes of the type, in order.
     */
    public Attribute[] toArray(int tag) {
        List<Attribute> result = new ArrayList<Attribute>();
        for (Attribute attribute : attributes) {
            if (attribute.getTag() == tag) {
                result.add(attribute);
            }
        }
        return result.toArray(new Attribute[0]);
    }

    /**
     * All the attributes, in order.
     */
    public Attribute[] toArray() {
        return attributes.toArray(new Attribute[0]);
    }

    /**
     * The Vendor-Specific attributes of the vendor.
     */
    public VendorSpecific[] getVendorSpecific(int vendorId) {
        List<VendorSpecific> result = new ArrayList<VendorSpecific>();
        for (Attribute attribute : toArray(26)) {
            if (attribute.getDataLength() >= 4) {
                VendorSpecific vendorSpecific = new VendorSpecific(attribute);
                if (vendorSpecific.getVendorId() == vendorId) {
                    result.add(vendorSpecific);
                }
            }
        }
        return result.toArray(new VendorSpecific[0]);
    }

    /**
     * The vendor's sub-attributes of the type, with that type as their tag.
     */
    public Attribute[] getVendorSpecific(int vendorId, int type) {
        List<Attribute> result = new ArrayList<Attribute>();
        for (VendorSpecific vendorSpecific : getVendorSpecific(vendorId)) {
            for (int i = 0; i < vendorSpecific.size(); i++) {
                if (vendorSpecific.getAttributeAt(i).getTag() == type) {
                    result.add(vendorSpecific.getAttributeAt(i));
                }
            }
        }
        return result.toArray(new Attribute[0]);
    }

    public int size() {
        return attributes.size();
    }

    public AttributeList copy() {
        return new AttributeList(this);
    }

    public void clear() {
        attributes.clear();
    }

    /**
     * Wipes every value, then empties the list.
     */
    public void clean() {
        for (Attribute attribute : attributes) {
            attribute.clean();
        }
        attributes.clear();
    }

    /**
     * The attributes as a packet carries them; an EAP-Message longer than 253 bytes becomes
     * several attributes.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Attribute attribute : attributes) {
            byte[] value = attribute.getData();
            int offset = 0;
            do {
                int length = Math.min(253, value.length - offset);
                out.write(attribute.getTag());
                out.write(length + 2);
                out.write(value, offset, length);
                offset += length;
            } while (offset < value.length && attribute.getTag() == EAP_MESSAGE);
        }
        return out.toByteArray();
    }

    /**
     * One line an attribute: its dictionary name and its value.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Attribute attribute : attributes) {
            if (attribute.getTag() == 26 && attribute.getDataLength() >= 4) {
                result.append(new VendorSpecific(attribute));
            } else {
                result.append(format(0, attribute.getTag(), attribute.getData())).append('\n');
            }
        }
        return result.toString();
    }

    /**
     * "Name = value", with the name and the kind of value taken from the dictionaries.
     */
    static String format(int vendorId, int tag, byte[] data) {
        String name = DictionaryRegistry.lookupName(vendorId, tag);
        if (name == null) {
            name = vendorId == 0 ? "Attribute-" + tag : "Vendor-" + vendorId + "-Attribute-" + tag;
        }
        int type = DictionaryRegistry.getDataType(vendorId, tag);
        String value;
        if ((type & DictionaryRegistry.INTEGER) != 0 && data.length == 4) {
            int number = new Attribute(tag, data).getInt();
            String valueName = DictionaryRegistry.lookupValue(vendorId, tag, number);
            value = valueName.length() > 0 ? valueName : Integer.toUnsignedString(number);
        } else if ((type & DictionaryRegistry.IPADDRESS) != 0 && data.length == 4) {
            value = (data[0] & 0xff) + "." + (data[1] & 0xff) + "." + (data[2] & 0xff) + "." + (data[3] & 0xff);
        } else if ((type & DictionaryRegistry.STRING) != 0 && DictionaryRegistry.getEncryptionType(vendorId, tag) <= 0
            && isText(data)) {
            value = "\"" + new String(data, StandardCharsets.UTF_8) + "\"";
        } else {
            value = "0x" + Util.toHexString(data);
        }
        return "  " + name + " = " + value;
    }

    private static boolean isText(byte[] data) {
        for (byte b : data) {
            if ((b & 0xff) < 0x20 && b != '\t') {
                return false;
            }
        }
        return true;
    }
}
