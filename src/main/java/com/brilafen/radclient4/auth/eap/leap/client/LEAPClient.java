/*
 * Runs the client side of a LEAP exchange over RADIUS as a loop of local states. The client
 * answers the server's 8-byte challenge with an MS-CHAP NT response, expects an EAP Success, then
 * challenges the access point in turn and checks its 24-byte reply. Each pass builds an outgoing
 * LEAPPacket, turns it into an AttributeList, sends it through the ClientLayer transaction and
 * wraps the reply as the next packet. The final reply's Cisco vendor-specific payload is
 * salt-decoded and compared with a digest over the password hash hash and all four challenges and
 * responses. setInitialEAPPacket and setParameters must both be called before authenticate.
 */
package com.brilafen.radclient4.auth.eap.leap.client;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.Cisco;
import com.brilafen.radclient4.attributes.VendorSpecific;
import com.brilafen.radclient4.auth.eap.ClientLayer;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.DigestProvider;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.dictionary.DictionaryRegistry;
import com.brilafen.radclient4.radutil.RADIUSEncode;
import com.brilafen.radclient4.radutil.Util;

import java.net.SocketException;
import java.security.MessageDigest;

/**
 * EAP handler for LEAP whose authenticate keeps the challenges and responses of both directions in
 * fields until the session key is checked, then wipes them on success or failure.
 */
public final class LEAPClient implements EAPTypeHandler
{
    /**
     * Supplies the shared secret and request authenticator used to decode the session key, and
     * receives debug output.
     */
    private RADIUSClient radiusClient;
    /**
     * Carries each request to the server and returns the reply through transaction.
     */
    private ClientLayer clientLayer;
    private boolean debug;
    /**
     * Result of the current authenticate call; fail sets it to ERROR and success sets it to
     * COMPLETE.
     */
    private PublicState publicState;
    /**
     * Source of the password and its type, and the place where the checked session key is stored.
     */
    private LEAPClientParameters parameters;

    /**
     * Holds the server's latest reply while a state reads it, then the packet being sent once a
     * state has built one.
     */
    private LEAPPacket packet;

    // state numbers: 0 NO_STATE, 3 AP_CHALLENGE_STEP1, 4 MSCHAP_RESPONSE_STEP2,
    // 5 SEND_SUCCESS_STEP3, 6 APC_REQUEST_STEP4, 7 SEND_APC_RESPONSE_STEP5
    private int stateIndex;

    private MSChap msChap;

    /**
     * First 8 bytes of the server's challenge; fed later into the session-key digest.
     */
    private byte[] peerChallenge;
    /**
     * NT response sent back for peerChallenge, also part of the session-key digest.
     */
    private byte[] peerResponse;
    /**
     * Challenge this client sends to the access point after the EAP Success.
     */
    private byte[] apChallenge;
    /**
     * First 24 bytes of the access point's answer to apChallenge.
     */
    private byte[] apResponse;

    public LEAPClient(RADIUSClient parent)
    {
        radiusClient = parent;
        debug = radiusClient.getDebugIndicator();
        stateIndex = 3;
        // Registers the Cisco dictionary so the vendor-specific attribute that carries the session
        // key can be found in the final reply.
        DictionaryRegistry.addDictionary(new Cisco());
    }

    /**
     * Without a parent, debug stays false, so logToDebug writes nothing, and setParameters takes
     * the layer's client.
     */
    public LEAPClient()
    {
        stateIndex = 3;
    }

    @Override
    public final void setInitialEAPPacket(EAPPacket eapPacket)
    {
        try
        {
            // Copying into a LEAPPacket splits the 3-byte LEAP header from the challenge data that
            // state 3 reads.
            packet = new LEAPPacket(eapPacket);
        } catch (EAPException e)
        {
            logToDebug("Error creating LEAP packet: " + e.getMessage());
            // A null packet makes authenticate fail at once with a message naming the missing
            // initial packet.
            packet = null;

        }
    }

    public static EAPType getEAPType()
    {
        return EAPType.TYPE.LEAP.getType();
    }

    @Override
    public final void setParameters(EAPParameters tParams)
    {
        // Any parameters object that is not a LEAPClientParameters raises a ClassCastException
        // here.
        parameters = (LEAPClientParameters) tParams;
        clientLayer = parameters.getClientLayer();
        // A handler built without a parent uses the layer's client.
        if (radiusClient == null)
        {
            radiusClient = clientLayer.getRadiusClient();
        }
    }

    @Override
    public final PublicState authenticate()
            throws RADIUSException, ClientSendException, SocketException,
            ClientReceiveException, EAPException
    {
        // Starts as CONTINUE and only turns into ERROR or COMPLETE on a return from this method.
        publicState = PublicState.CONTINUE;

        // create an MsCHAP instance 
        try
        {
            // A failure to create the MS-CHAP helper ends the exchange before any state runs.
            msChap = new MSChap();
        } catch (Exception e)
        {
            return fail(e.getMessage());
        }

        // declare AttributeList variable 
        AttributeList al = null;

        // Resetting to state 3 makes each call start with the server's challenge, whatever a
        // previous call left behind.
        stateIndex = 3;

        if (packet == null)
        {
            return fail(getStateName() + " Initial EAP packet not set, failed to invoke setInitialEAPPacket()");
        }

        // Start state machine
        for (; ; )
        {
            // if debugging always log the new state
            if (debug)
            {
                logToDebug("LEAPClient.State for receive is " + getStateName());
            }

            // process message and current state
            switch (stateIndex)
            {
                case 3:
                {
                    // parse peerChallenge out of EAP data
                    byte[] eapData = packet.getChallengeData();

                    // create the peer challenge variable
                    peerChallenge = new byte[8];

                    // copy peer challenge from eap data
                    try
                    {
                        // Only the first 8 bytes are used; for example 10 bytes of challenge data
                        // give the first 8, while 5 bytes throw and end in fail.
                        System.arraycopy(eapData, 0, peerChallenge, 0, 8);
                    } catch (IndexOutOfBoundsException e)
                    {
                        String s = "Challenge length error. expecting " +
                                8 + " EAP data contained " + eapData.length + " bytes";
                        return fail(getStateName() + " " + s);
                    }
                    if (debug)
                    {
                        logToDebug("LEAPClient: Recieved challenge " +
                                Util.toHexString(peerChallenge) + " length " + peerChallenge.length);
                    }

                    // create the NT-Response 
                    try
                    {
                        // The password type tells MS-CHAP whether the stored password is plain
                        // text or already hashed.
                        peerResponse = msChap.NtChallengeResponse(peerChallenge, parameters.getPassword(), parameters.getPasswordType());
                        if (debug)
                        {
                            logToDebug("EAP-LEAP: Creating ntHash using challenge: " +
                                    Util.toHexString(peerChallenge) + " to create response " +
                                    Util.toHexString(peerResponse));
                        }

                        // send the nt-response to server (EAP code 2: response)
                        packet = new LEAPPacket(EAPPacket.RESPONSE, peerResponse);
                        // al now holds the outgoing request that the transaction after the switch
                        // sends.
                        al = packet.toAttributeList();
                        if (debug)
                        {
                            logToDebug("EAP-LEAP: Sending NtChallengeResponse: " +
                                    Util.toHexString(peerResponse) + " length " +
                                    peerResponse.length);
                        }

                        // The server's reply to this response is expected to be an EAP Success,
                        // which state 5 checks.
                        stateIndex = 5;
                    } catch (RADIUSException e)
                    {
                        // MS-CHAP failure - abort with the error message 
                        return fail(e.getMessage());
                    }
                }
                // Leaving the switch with break sends al and wraps the reply; only the returns in
                // the states end the loop.
                break;
                case 5:
                {
                    // check that success found (EAP code 3)
                    if (packet.getCode() != EAPPacket.SUCCESS)
                    {
                        // Anything other than EAP Success ends the exchange, so a wrong password
                        // stops here.
                        return fail("Expected SUCCESS, found " + packet);
                    }

                    // debug
                    if (debug)
                    {
                        logToDebug("EAP-LEAP: EAP Success received.");
                    }

                    // generate the AP challenge and send to server (EAP code 1: request)
                    apChallenge = MSChap.createChallenge();

                    // LEAPPacket prefixes the challenge with version 1, a zero byte and the
                    // challenge length, and tags the data as EAP type 17.
                    packet = new LEAPPacket(EAPPacket.REQUEST, apChallenge);
                    al = packet.toAttributeList();
                    if (debug)
                    {
                        logToDebug("EAP-LEAP: Sending APC challenge " + Util.toHexString(apChallenge));
                    }

                    // The reply to this request must be an EAP Response, which the check after the
                    // transaction enforces before state 7 runs.
                    stateIndex = 7;
                }
                break;
                case 7:
                {
                    // parse apResponse out of EAP data 
                    byte[] eapData = packet.getChallengeData();

                    // Short data is rejected before copying; bytes beyond the first 24 are
                    // ignored.
                    if (eapData.length < 24)
                    {
                        String s = "AP response length error. expecting " +
                                24 + " EAP data contained " + eapData.length + " bytes";
                        return fail(getStateName() + " " + s);
                    }

                    apResponse = new byte[24];
                    System.arraycopy(eapData, 0, apResponse, 0, 24);

                    // extract cisco vsa (Cisco vendor id 9)

                    VendorSpecific[] vsas = al.getVendorSpecific(Cisco.VENDORID);

                    // al is now the reply to the AP challenge, since the transaction replaced the
                    // request with it; exactly one Cisco VSA is accepted, and zero or several end
                    // in fail.
                    if (vsas.length == 0 || vsas.length > 1)
                    {
                        String errMsg = (vsas.length == 0 ? "Expecting Cisco VSA with session key, but none found in final packet." : "Too many Cisco VSA's  expecting 1, found " + vsas.length);
                        errMsg = "EAP-LEAP: " + errMsg;
                        if (debug)
                        {
                            logToDebug(errMsg);
                        }
                        return fail(errMsg);

                    }

                    if (debug)
                    {
                        logToDebug("EAP-LEAP: Cisco VSA:\n" + vsas[0]);
                    }

                    // extract the encrypted data from the Cisco-AVPair, skipping its 17 byte header 
                    byte[] vsData = vsas[0].getAttributeAt(0).getData();
                    // The first 17 bytes of the sub-attribute's data are a header; for example 33
                    // bytes leave 16 bytes of encrypted key data.
                    if (vsData.length < 17)
                    {
                        String s = "Cisco VSA data length error. expecting at least " +
                                17 + " bytes, VSA data contained " + vsData.length + " bytes";
                        return fail(getStateName() + " " + s);
                    }
                    byte[] sessionKeyData = new byte[vsData.length - 17];
                    try
                    {
                        System.arraycopy(vsData, 17, sessionKeyData, 0, sessionKeyData.length);
                    } catch (IndexOutOfBoundsException e)
                    {
                        String s = "Cisco VSA data length error. expecting " +
                                sessionKeyData.length + " VSA data contained " + vsData.length + " bytes";
                        return fail(getStateName() + " " + s);
                    }

                    // decode that data 
                    byte[] sessionKey = RADIUSEncode.saltDecode(sessionKeyData, radiusClient.getSecret(), radiusClient.getAuthenticator());

                    // generate the password hash 
                    byte[] passwordHash;

                    // A plain-text password is converted to Unicode and NT-hashed; any other type
                    // is taken as an NT hash already.
                    if (parameters.getPasswordType() == MSChap.PasswordType.PLAINTEXT)
                    {
                        passwordHash = msChap.NtPasswordHash(msChap.toUnicode(parameters.getPassword()));
                    } else
                    {
                        passwordHash = parameters.getPassword();
                    }

                    // Both the access-point check and the session key depend on this hash of the
                    // password hash.
                    byte[] pwHashHash = msChap.HashNtPasswordHash(passwordHash);

                    // extract password hash hash required later for session key generation 
                    byte[] passwordHashHash = new byte[16];
                    // The copy keeps the first 16 bytes apart for the digest input.
                    System.arraycopy(pwHashHash, 0, passwordHashHash, 0, 16);

                    // create the expected challenge response required to authenticate the access point 
                    byte[] challengeResponse = null;
                    try
                    {
                        // The expected answer is computed from apChallenge and the hash hash, so a
                        // matching apResponse shows the server knows the same password hash.
                        challengeResponse = msChap.ChallengeResponse(apChallenge, pwHashHash);
                    } catch (RADIUSException e)
                    {
                        Util.clean(pwHashHash);
                        Util.clean(passwordHashHash);
                        String msg = "Can't access DES encoding algorithm - " + e.getMessage();
                        // The error message names the DES algorithm as the cause of the exception.
                        return fail(getStateName() + " " + msg);
                    }

                    // verify that challenge response matches the returned   
                    if (!Util.cmp(challengeResponse, apResponse))
                    {
                        Util.clean(challengeResponse);
                        // A mismatch means the access point did not prove knowledge of the
                        // password, so the session key is never decoded further or stored.
                        return fail(getStateName() + " AP response doesn't match expected response.");
                    }

                    Util.clean(challengeResponse);

                    // generate encryption key 
                    logToDebug("SEND_APC_RESPONSE_STEP5:");
                    // logToDebug checks debug itself, so these lines write nothing unless
                    // debugging is on.
                    logToDebug("SEND_APC_RESPONSE_STEP5: Session key creation.");
                    logToDebug("SEND_APC_RESPONSE_STEP5: Password Hash Hash (" +
                            passwordHashHash.length + " bytes)");
                    logToDebug("SEND_APC_RESPONSE_STEP5: Peer Challenge " + Util.toHexString(peerChallenge));
                    logToDebug("SEND_APC_RESPONSE_STEP5: Peer Response " + Util.toHexString(peerResponse));
                    logToDebug("SEND_APC_RESPONSE_STEP5: AP challenge " + Util.toHexString(apChallenge));
                    logToDebug("SEND_APC_RESPONSE_STEP5: AP response " + Util.toHexString(apResponse));

                    // Create session key to verify server integrity 
                    MessageDigest digest = DigestProvider.getDigest();

                    // The digest inputs go in a fixed order: password hash hash, AP challenge, AP
                    // response, peer challenge, peer response; another order gives a different
                    // key.
                    digest.update(passwordHashHash);
                    digest.update(apChallenge);
                    digest.update(apResponse);
                    digest.update(peerChallenge);
                    digest.update(peerResponse);

                    byte[] expectedSessionKeyBig = digest.digest();

                    // The decoded key from the server must match this locally computed digest
                    // before anything is stored.
                    if (!Util.cmp(expectedSessionKeyBig, sessionKey))
                    {
                        Util.clean(passwordHashHash);
                        Util.clean(expectedSessionKeyBig);
                        return fail("Session key is incorrect.");
                    }

                    // Buffers are wiped in both branches so the hash material does not stay in
                    // memory.
                    Util.clean(passwordHashHash);
                    Util.clean(expectedSessionKeyBig);

                    // store session key 
                    parameters.setSessionKey(sessionKey);

                    if (debug)
                    {
                        logToDebug("EAP-LEAP: Session key - length " +
                                parameters.getSessionKey().length);
                    }

                    // clean wipes the four challenge and response fields after the key has been
                    // stored.
                    stateIndex = 0;
                    publicState = PublicState.COMPLETE;
                    clean();
                    return publicState;
                }
                default:
                {
                    // Reached only if stateIndex holds a value none of the cases handle.
                    return fail("Internal error - Unknown state found while receiving data: " + getStateName());
                }
            }
            // sending packet - receive 

            // send data to server and wait for response 
            try
            {
                // Any exception from the transaction, including send and receive errors, is turned
                // into an ERROR result instead of being thrown.
                al = clientLayer.transaction(parameters, al);
            } catch (Exception e)
            {
                return fail("Exception: " + e);
            }

            // the packet type is read but not checked; validity checks are left to the state machine 
            radiusClient.getPacketType();

            // prepare the response for the next iteration (EAP code 2: response)
            packet = new LEAPPacket(al);
            // Only the reply to the AP challenge is checked for the RESPONSE code here; an
            // EAPException from wrapping the reply leaves authenticate through its throws clause
            // rather than through fail.
            if (stateIndex == 7 && packet.getCode() != EAPPacket.RESPONSE)
            {
                return fail("Expecting EAP code RESPONSE, found " + packet.getCodeName());
            }

        }
    }

    private String getStateName()
    {

        String name;
        // Maps a state number to the name used in log and error messages; values outside the
        // listed states come back as Unknown with the number.
        switch (stateIndex)
        {
            case 0:
                name = "NO_STATE";
                break;
            case 4:
                name = "MSCHAP_RESPONSE_STEP2";
                break;
            case 3:
                name = "AP_CHALLENGE_STEP1";
                break;
            case 5:
                name = "SEND_SUCCESS_STEP3";
                break;
            case 6:
                name = "APC_REQUEST_STEP4";
                break;
            case 7:
                name = "SEND_APC_RESPONSE_STEP5";
                break;
            default:
                name = "Unknown (" + stateIndex + ")";
                break;
        }

        return name;
    }



    /**
     * Every error path goes through here, so sensitive fields are wiped before the ERROR state is
     * returned.
     */
    private PublicState fail(String message)
    {
        publicState = PublicState.ERROR;
        // The message is attached to the returned ERROR state.
        publicState.setMessage(message);

        // clean sensitive information from memory 
        clean();

        return publicState;
    }

    /**
     * Util.clean runs on all four challenge and response arrays, whichever state the exchange
     * reached.
     */
    private void clean()
    {

        // clean any sensitive information from memory 
        Util.clean(peerChallenge);
        Util.clean(peerResponse);
        Util.clean(apChallenge);
        Util.clean(apResponse);

    }

    private void logToDebug(String msg)
    {
        // The guard keeps a handler built without a parent silent.
        if (debug)
            radiusClient.logToDebug(msg);
    }


}
