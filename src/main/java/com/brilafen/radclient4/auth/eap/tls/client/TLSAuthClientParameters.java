package com.brilafen.radclient4.auth.eap.tls.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPType;

/**
 * Parameters of EAP-TLS, and of the TLS part of PEAP and TTLS. The EAP type is TLS (13) unless
 * set otherwise.
 */
public final class TLSAuthClientParameters extends EAPClientParameters {
	private int eapPacketIdentifier;

	public TLSAuthClientParameters(final byte[] userName, final AttributeList commonList) {
		super(userName, commonList);
		setEAPType(EAPType.TYPE.TLS.getType());
	}

	public TLSAuthClientParameters(final byte[] userName, final byte[] authenticationName, final AttributeList commonList) {
		super(userName, authenticationName, commonList);
		setEAPType(EAPType.TYPE.TLS.getType());
	}

	/**
	 * The identifier of the server's last EAP-TLS packet.
	 */
	public final void setEAPPacketIdentifier(final int identifier) {
		this.eapPacketIdentifier = identifier;
	}
}
