package com.brilafen.radclient4.auth.eap.tls;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.Entity;

/**
 * Builds EAP-TLS framed packets.
 */
public final class TLSPacketBuilder {
	/**
	 * An EAP-TLS packet of the type with the S flag and no data, from the entity, identifier 0.
	 */
	public final AttributeList createStart(final Entity from, final int eapType) {
		final int code = from == Entity.Client ? EAPPacket.RESPONSE : EAPPacket.REQUEST;
		return new TlsPacket(code, 0, eapType, TlsPacket.FLAG_START, 0, new byte[0]).toAttributeList();
	}
}
