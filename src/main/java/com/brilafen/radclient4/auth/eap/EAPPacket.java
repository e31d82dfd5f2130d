package com.brilafen.radclient4.auth.eap;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.radutil.Util;

/**
 * One EAP packet (RFC 3748): code, identifier and, for requests and responses, the type and its
 * data. Over RADIUS it travels in EAP-Message attributes (RFC 3579).
 */
public class EAPPacket {
    public static final int REQUEST = 1;
    public static final int RESPONSE = 2;
    public static final int SUCCESS = 3;
    public static final int FAILURE = 4;
    private static final int EAP_MESSAGE = 79;
    private int code;
    private int identifier;
    private int type;
    private byte[] data = new byte[0];

    public
    EAPPacket() {
    }

    public
    EAPPacket(int code, int identifier) {
        this.code = code;
        this.identifier = identifier & 0xff;
    }

    public
    EAPPacket(int code, int identifier, int type, byte[] data) {
        this(code, identifier);
        setData(type, data);
    }

    /**
     * Reads the EAP packet that the EAP-Message attributes of the list carry.
     */
    public
    EAPPacket(AttributeList attributes) throws EAPException {
        if (attributes == null || !attributes.contains(EAP_MESSAGE)) {
            throw new EAPException("Missing EAP-Message.");
        }
        byte[] packet = attributes.getAttribute(EAP_MESSAGE).getData();
        if (packet.length < 4) {
            throw new EAPException("EAP-Message of " + packet.length + " bytes is too short.");
        }
        int length = Math.min(packet.length, ((packet[2] & 0xff) << 8) | (packet[3] & 0xff));
        this.code = packet[0] & 0xff;
        this.identifier = packet[1] & 0xff;
        if (length > 4) {
            this.type = packet[4] & 0xff;
            this.data = new byte[length - 5];
            System.arraycopy(packet, 5, this.data, 0, this.data.length);
        }
    }

    public final int
    getCode() {
        return code;
    }

    public final void
    setCode(int code) {
        this.code = code;
    }

    public final int
    getPacketIdentifier() {
        return identifier;
    }

    public final void
    setPacketIdentifier(int identifier) {
        this.identifier = identifier & 0xff;
    }

    /**
     * The EAP type, or 0 when the packet has none (Success and Failure).
     */
    public final int
    getType() {
        return type;
    }

    /**
     * The data that follows the type.
     */
    public final byte[]
    getData() {
        return data;
    }

    public final void
    setData(int type, byte[] data) {
        this.type = type;
        this.data = data == null ? new byte[0] : data.clone();
    }

    /**
     * Sets the type and its data from a payload whose first byte is the type.
     */
    public final void
    setData(byte[] payload) {
        byte[] typeData = new byte[payload.length - 1];
        System.arraycopy(payload, 1, typeData, 0, typeData.length);
        setData(payload[0] & 0xff, typeData);
    }

    /**
     * The type followed by its data: the packet without its 4-byte header.
     */
    public final byte[]
    getPayloadData() {
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) type;
        System.arraycopy(data, 0, payload, 1, data.length);
        return payload;
    }

    /**
     * The length of the whole packet, header included.
     */
    public final int
    getLength() {
        return hasType() ? 5 + data.length : 4;
    }

    private boolean
    hasType() {
        return code == REQUEST || code == RESPONSE;
    }

    public final boolean
    isSuccess() {
        return code == SUCCESS;
    }

    public final boolean
    isFailure() {
        return code == FAILURE;
    }

    /**
     * The packet as it goes on the wire.
     */
    public final byte[]
    toByteArray() {
        int length = getLength();
        byte[] packet = new byte[length];
        packet[0] = (byte) code;
        packet[1] = (byte) identifier;
        packet[2] = (byte) (length >> 8);
        packet[3] = (byte) length;
        if (hasType()) {
            packet[4] = (byte) type;
            System.arraycopy(data, 0, packet, 5, data.length);
        }
        return packet;
    }

    /**
     * A list holding this packet as its EAP-Message.
     */
    public final AttributeList
    toAttributeList() {
        AttributeList list = new AttributeList();
        list.add(EAP_MESSAGE, toByteArray());
        return list;
    }

    public final AttributeList
    createIdentityResponse(int identifier, byte[] identity) {
        return new EAPPacket(RESPONSE, identifier, EAPType.TYPE.IDENTITY.getType().getType(), identity).toAttributeList();
    }

    /**
     * An EAP-Nak (type 3) whose data lists the desired types, one byte each.
     */
    public final AttributeList
    createNAKResponse(int identifier, byte[] types) {
        return new EAPPacket(RESPONSE, identifier, EAPType.TYPE.NAK.getType().getType(), types).toAttributeList();
    }

    public final AttributeList
    createSuccess(int identifier) {
        return new EAPPacket(SUCCESS, identifier).toAttributeList();
    }

    public final String
    getTypeName() {
        return getTypeName(type);
    }

    public final String
    getCodeName() {
        return getCodeName(code);
    }

    /**
     * The name EAPType.TYPE gives the type, e.g. "EAP-MD5"; "EAP-" and the number when none does.
     */
    public static String
    getTypeName(int type) {
        for (EAPType.TYPE known : EAPType.TYPE.values()) {
            if (known.getType().getType() == type) {
                return known.toString();
            }
        }
        return "EAP-" + type;
    }

    public static String
    getTypeName(EAPType eapType) {
        return eapType.toString();
    }

    public static String
    getCodeName(int code) {
        switch (code) {
            case REQUEST:
                return "Request";
            case RESPONSE:
                return "Response";
            case SUCCESS:
                return "Success";
            case FAILURE:
                return "Failure";
            default:
                return "Unknown code (" + code + ")";
        }
    }

    /**
     * Wipes the data.
     */
    public void
    clean() {
        Util.clean(data);
    }

    @Override
    public String
    toString() {
        String result = "EAP " + getCodeName() + " id " + identifier;
        if (hasType()) {
            result += " " + getTypeName() + " data " + data.length + "\n" + Util.dump(data);
        }
        return result;
    }
}
