package com.brilafen.radclient4.auth.eap.leap.client;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPType;

import java.security.InvalidParameterException;

/**
 * <p/>
 * This class extends EAPClientParameters to add the session key
 * established by the LEAP exchange.
 */

public final class LEAPClientParameters extends EAPClientParameters
{
    /**
     * Stays null until setSessionKey is called.
     */
    private byte[] sessionKey;


    /**
     * Creates a LEAP EAP parameters instance.<br>
     *
     * @param userName          the user name
     * @param transactionLayout the AttributeList used for the requests
     * @throws InvalidParameterException if the parameters are rejected
     */
    public LEAPClientParameters(byte[] userName, AttributeList transactionLayout)
            throws InvalidParameterException
    {
        super(userName, transactionLayout);
        super.setEAPType(EAPType.TYPE.LEAP.getType());
    }

    /**
     * Null or empty input gives an empty array, so after any call the field is never null. The
     * bytes are copied, so later changes to the caller's array do not reach it.
     */
    protected final void setSessionKey(byte[] sessionKey)
    {
        if (sessionKey == null || sessionKey.length == 0)
        {
            this.sessionKey = new byte[0];
            return;
        }
        int length = sessionKey.length;
        this.sessionKey = new byte[length];
        System.arraycopy(sessionKey, 0, this.sessionKey, 0, length);
    }

    /**
     * Returns the stored array itself, not a copy. It is null before any key is set.
     */
    public final byte[] getSessionKey()
    {
        return sessionKey;
    }

}
