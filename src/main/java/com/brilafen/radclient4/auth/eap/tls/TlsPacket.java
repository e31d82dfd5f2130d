package com.brilafen.radclient4.auth.eap.tls;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.Entity;

/**
 * An EAP-TLS packet (RFC 5216 section 3.1), also used by PEAP and TTLS: after the type comes a
 * flags byte (L: length included, M: more fragments, S: start; the low bits carry a version),
 * the 4-byte TLS message length when L is set, then TLS data.
 */
public final class TlsPacket {
	public static final int FLAG_LENGTH = 0x80;
	public static final int FLAG_MORE = 0x40;
	public static final int FLAG_START = 0x20;

	private int code;
	private int identifier;
	private int type;
	private int flags;
	private int messageLength;
	private byte[] data = new byte[0];

	public TlsPacket() {
	}

	public TlsPacket(final int code, final int identifier, final int type, final int flags, final int messageLength, final byte[] data) {
		this.code = code;
		this.identifier = identifier;
		this.type = type;
		this.flags = flags;
		this.messageLength = messageLength;
		this.data = data;
	}

	/**
	 * Reads the EAP-Message of the list. Success and Failure packets have no flags or data.
	 */
	public TlsPacket(final AttributeList list) throws EAPException {
		final EAPPacket packet = new EAPPacket(list);
		this.code = packet.getCode();
		this.identifier = packet.getPacketIdentifier();
		this.type = packet.getType();
		final byte[] typeData = packet.getData();
		if (typeData.length == 0) {
			return;
		}
		this.flags = typeData[0] & 0xff;
		int offset = 1;
		if ((flags & FLAG_LENGTH) != 0) {
			if (typeData.length < 5) {
				throw new EAPException("EAP-TLS: length flag set but only " + typeData.length + " bytes of data.");
			}
			messageLength = ((typeData[1] & 0xff) << 24) | ((typeData[2] & 0xff) << 16) | ((typeData[3] & 0xff) << 8) | (typeData[4] & 0xff);
			offset = 5;
		}
		this.data = new byte[typeData.length - offset];
		System.arraycopy(typeData, offset, this.data, 0, this.data.length);
	}

	/**
	 * A Start comes from the server: a request with the S flag.
	 */
	public final boolean isStart(final Entity from) {
		return code == expectedCode(from) && (flags & FLAG_START) != 0;
	}

	/**
	 * A fragment that more fragments follow: the M flag.
	 */
	public final boolean isFragment(final Entity from) {
		return code == expectedCode(from) && (flags & FLAG_MORE) != 0;
	}

	private static int expectedCode(final Entity from) {
		return from == Entity.Server ? EAPPacket.REQUEST : EAPPacket.RESPONSE;
	}

	public final int getCode() {
		return code;
	}

	public final int getPacketIdentifier() {
		return identifier;
	}

	public final int getType() {
		return type;
	}

	public final int getFlags() {
		return flags;
	}

	/**
	 * The TLS data of this packet, without the flags and length.
	 */
	public final byte[] getData() {
		return data;
	}

	/**
	 * The packet in an EAP-Message attribute, as an EAPPacket's toAttributeList gives it.
	 */
	public final AttributeList toAttributeList() {
		final boolean withLength = (flags & FLAG_LENGTH) != 0;
		final byte[] typeData = new byte[1 + (withLength ? 4 : 0) + data.length];
		typeData[0] = (byte) flags;
		if (withLength) {
			typeData[1] = (byte) (messageLength >> 24);
			typeData[2] = (byte) (messageLength >> 16);
			typeData[3] = (byte) (messageLength >> 8);
			typeData[4] = (byte) messageLength;
		}
		System.arraycopy(data, 0, typeData, typeData.length - data.length, data.length);
		return new EAPPacket(code, identifier, type, typeData).toAttributeList();
	}

	/**
	 * An empty packet of the type from the entity, identifier 0 (filled in when it is sent): the
	 * acknowledgement of a fragment or of the server's last message.
	 */
	public final AttributeList createAttributeList(final Entity from, final int eapType) {
		final int fromCode = from == Entity.Client ? EAPPacket.RESPONSE : EAPPacket.REQUEST;
		return new TlsPacket(fromCode, 0, eapType, 0, 0, new byte[0]).toAttributeList();
	}

	@Override
	public final String toString() {
		return "EAP-TLS " + EAPPacket.getCodeName(code) + " id " + identifier + " type " + type + " flags 0x"
				+ Integer.toHexString(flags) + " length " + messageLength + " data " + data.length;
	}
}
