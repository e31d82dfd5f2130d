package com.brilafen.radclient4.auth.eap.mschapv2.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPType;

/**
 * EAP-MSCHAPv2 parameters. The EAP type is fixed, so callers supply only the user name and
 * attribute list.
 */
public class MSCHAPV2ClientParameters extends EAPClientParameters {
	public MSCHAPV2ClientParameters(byte[] userName, AttributeList attributeList) throws IllegalArgumentException {
		super(userName, attributeList);
		setEAPType(EAPType.TYPE.MSCHAPV2.getType());
	}
}
