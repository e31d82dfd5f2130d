package com.brilafen.radclient4.auth.eap.tls.ttls.client;

import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.Microsoft;
import com.brilafen.radclient4.auth.eap.Entity;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.TlsPacket;
import com.brilafen.radclient4.auth.eap.tls.client.EapTlsClient;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.auth.mschap.MSChapV2;
import com.brilafen.radclient4.radutil.Util;

import java.util.Arrays;

import unnamed.Avp;
import unnamed.AvpList;

/**
 * The MS-CHAP-V2 inner authentication of EAP-TTLS (RFC 5281 section 11.2.4). The first round
 * sends User-Name, MS-CHAP-Challenge and MS-CHAP2-Response inside the tunnel; the second checks
 * the server's MS-CHAP2-Success and answers it with an empty EAP-TTLS response outside the tunnel.
 */
final class MSCHAPV2InnerClient
{
    private static final int MANDATORY = 0x40;
    private static final int USER_NAME = 1;
    /**
     * MS-CHAP-Error (RFC 2548 section 2.1.5): the ident, then the error text.
     */
    private static final int MS_CHAP_ERROR = 2;
    /**
     * EAP type of TTLS.
     */
    private static final int EAP_TTLS = 21;

    private final EapTlsClient client;
    private MSChapV2 msChapV2;
    private byte[] userName;
    private byte[] password;
    private MSChap.PasswordType passwordType;
    private byte[] authenticatorChallenge;
    private byte ident;
    private byte[] peerChallenge;
    private byte[] ntResponse;
    private AvpList response;

    MSCHAPV2InnerClient(final EapTlsClient client)
    {
        this.client = client;
    }

    /**
     * Takes the user and password, and the challenge derived with the label "ttls challenge":
     * bytes 0..15 are the authenticator challenge and byte 16 the MS-CHAP ident.
     */
    void initialize(final TTLSClientParameters parameters, final TTLSClientParameters.AuthSettings settings, final byte[] challenge)
    {
        if(challenge == null || challenge.length < MSChapV2.CHALLENGE_LENGTH + 1)
        {
            throw new IllegalArgumentException("TTLS: MS-CHAP-V2 needs " + (MSChapV2.CHALLENGE_LENGTH + 1) + " challenge bytes.");
        }
        userName = parameters.getAuthenticationName();
        password = settings.getPassword();
        passwordType = settings.getPasswordType();
        authenticatorChallenge = new byte[MSChapV2.CHALLENGE_LENGTH];
        System.arraycopy(challenge, 0, authenticatorChallenge, 0, MSChapV2.CHALLENGE_LENGTH);
        ident = challenge[MSChapV2.CHALLENGE_LENGTH];
        ntResponse = null;
        response = null;
    }

    /**
     * Runs one round. The first call builds the MS-CHAP-V2 response and returns CONTINUE; the next
     * one reads the server's reply AVPs and returns COMPLETE when the authenticator response
     * matches, FAIL otherwise.
     */
    PublicState process(final AvpList avps)
    {
        response = null;
        if(ntResponse == null)
        {
            return respond();
        }
        return checkSuccess(avps == null ? new AttributeList() : avps.toAttributeList());
    }

    /**
     * The AVPs to send after the last process call: the MS-CHAP-V2 response for the tunnel, then
     * the outer acknowledgement of MS-CHAP2-Success; null after a failure.
     */
    AvpList getResponse()
    {
        return response;
    }

    private PublicState respond()
    {
        if(userName == null || password == null)
        {
            return error("TTLS: MS-CHAP-V2 needs a user name and a password.");
        }
        try
        {
            msChapV2 = new MSChapV2();
            peerChallenge = MSChapV2.createChallenge();
            ntResponse = msChapV2.GenerateNTResponse(authenticatorChallenge, peerChallenge, userName, password, passwordType);
        }
        catch(final RADIUSException e)
        {
            return error("TTLS: MS-CHAP-V2 response failed - " + e.getMessage());
        }

        // Ident, flags 0, peer challenge, 8 reserved zero bytes, NT-Response (RFC 2548 2.3.2).
        final byte[] value = new byte[MSChapV2.MS_CHAP2_Response_Length];
        value[0] = ident;
        System.arraycopy(peerChallenge, 0, value, 2, MSChapV2.CHALLENGE_LENGTH);
        System.arraycopy(ntResponse, 0, value, 2 + MSChapV2.CHALLENGE_LENGTH + MSChapV2.RESERVED_LENGTH, ntResponse.length);

        response = new AvpList();
        response.add(new Avp(USER_NAME, (byte) MANDATORY).setData(userName));
        response.add(new Avp(Microsoft.MS_CHAP_Challenge, MANDATORY, Microsoft.VENDORID).setData(authenticatorChallenge));
        response.add(new Avp(Microsoft.MS_CHAP2_Response, MANDATORY, Microsoft.VENDORID).setData(value));
        logToDebug("sending MS-CHAP2-Response");
        return PublicState.CONTINUE;
    }

    private PublicState checkSuccess(final AttributeList reply)
    {
        final Attribute[] errors = reply.getVendorSpecific(Microsoft.VENDORID, MS_CHAP_ERROR);
        if(errors.length > 0)
        {
            final byte[] text = errors[0].getData();
            return fail("TTLS: MS-CHAP-Error - " + (text.length > 1 ? Util.toUTF8(Arrays.copyOfRange(text, 1, text.length)) : "no text"));
        }
        final Attribute[] success = reply.getVendorSpecific(Microsoft.VENDORID, Microsoft.MS_CHAP2_Success);
        if(success.length == 0)
        {
            return fail("TTLS: MS-CHAP-V2 reply has no MS-CHAP2-Success.");
        }

        // The ident, then "S=" and 40 hex digits.
        final byte[] value = success[0].getData();
        if(value.length < 1 + MSChapV2.SRESPONSE_LENGTH || value[0] != ident)
        {
            return fail("TTLS: MS-CHAP2-Success is malformed or has the wrong ident.");
        }
        final byte[] authenticatorResponse = new byte[MSChapV2.SRESPONSE_LENGTH];
        System.arraycopy(value, 1, authenticatorResponse, 0, MSChapV2.SRESPONSE_LENGTH);
        if(!msChapV2.CheckAuthenticatorResponse(password, passwordType, ntResponse, peerChallenge, authenticatorChallenge, userName, authenticatorResponse))
        {
            return fail("TTLS: MS-CHAP2-Success has a wrong authenticator response.");
        }

        // RFC 5281 11.2.4: the client acknowledges with an EAP-TTLS response carrying no data.
        response = AvpList.outer(new TlsPacket().createAttributeList(Entity.Client, EAP_TTLS));
        logToDebug("authenticator response is correct");
        return PublicState.COMPLETE;
    }

    private PublicState fail(final String message)
    {
        logToDebug(message);
        PublicState.FAIL.setMessage(message);
        return PublicState.FAIL;
    }

    private PublicState error(final String message)
    {
        logToDebug(message);
        PublicState.ERROR.setMessage(message);
        return PublicState.ERROR;
    }

    private void logToDebug(final String message)
    {
        // A client built without a RADIUS client has its debug indicator off.
        if(client.getDebugIndicator())
        {
            client.logToDebug(message);
        }
    }
}
