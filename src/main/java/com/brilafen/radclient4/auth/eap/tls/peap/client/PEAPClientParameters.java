/*
 * Holds the PEAP client settings. The user name, authentication name and common attribute list go
 * to the EAP base parameters, and the EAP type is fixed to PEAP when the object is built.
 */
package com.brilafen.radclient4.auth.eap.tls.peap.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPType;

public final class PEAPClientParameters extends EAPClientParameters {
	public static final int AUTHENTICATION_MICROSOFT = 1;
	public static final int AUTHENTICATION_CISCO = 2;

	public PEAPClientParameters(byte[] userName, byte[] authenticationName, AttributeList commonList)
			throws IllegalArgumentException {
		super(userName, authenticationName, commonList);
		super.setEAPType(EAPType.TYPE.PEAP.getType());
	}
}
