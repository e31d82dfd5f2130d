package com.brilafen.radclient4.auth.eap.gtc.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPType;

public final class GTCClientParameters extends EAPClientParameters {
    private byte[] serverMessage;

    /**
     * The EAP type is fixed to GTC. The user name and attribute list are handled by
     * EAPClientParameters.
     */
    public GTCClientParameters(byte[] userName, AttributeList attributeList) throws IllegalArgumentException {
        super(userName, attributeList);
        super.setEAPType(EAPType.TYPE.GTC.getType());
    }

    public final void setServerMessage(byte[] serverMessage) {
        this.serverMessage = serverMessage;
    }

    public final byte[] getServerMessage() {
        return serverMessage;
    }
}
