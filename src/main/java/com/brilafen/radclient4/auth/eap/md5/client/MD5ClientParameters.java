package com.brilafen.radclient4.auth.eap.md5.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPType;

/**
 * EAP-MD5 parameters. The EAP type is fixed to MD5, so callers supply only the user name and
 * transport attributes.
 */
public final class MD5ClientParameters extends EAPClientParameters {
	public MD5ClientParameters(byte[] userName, AttributeList transportAttributeList) {
		super(userName, transportAttributeList);
		super.setEAPType(EAPType.TYPE.MD5.getType());
	}
}
