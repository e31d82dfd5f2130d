package com.brilafen.radclient4.auth.eap.tls.ttls.client;

import com.brilafen.misc.StackTrace;
import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.PacketType;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.Microsoft;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.DigestFactory;
import com.brilafen.radclient4.auth.eap.tls.TLSClientParameters;
import com.brilafen.radclient4.auth.eap.tls.TlsEngine;
import com.brilafen.radclient4.auth.eap.tls.client.EapTlsClient;
import com.brilafen.radclient4.auth.eap.tls.client.TLSAuthClientParameters;
import com.brilafen.radclient4.auth.eap.tls.client.TlsMessage;
import com.brilafen.radclient4.auth.mschap.MPPEClient;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.dictionary.DictionaryRegistry;
import com.brilafen.radclient4.radutil.RADIUSEncode;
import com.brilafen.radclient4.radutil.Util;

import java.io.IOException;
import java.net.SocketException;
import java.security.MessageDigest;

import unnamed.Avp;
import unnamed.AvpList;

/**
 * This class implements the client side of the TTLS protocol where the TLS
 * negotiation is carried over RADIUS.
 * 
 */
public class TTLSClient implements EAPTypeHandler
{
    /**
     * Outgoing AVPs for the current round. In the MSCHAPV2 path it also carries the decoded server
     * reply into innerAuth.process.
     */
    private AvpList packetToSend = null;
    /**
     * Used only by the MSCHAPV2 multi-step path.
     */
    private TTLSState state = TTLSState.NO_STATE;
    /**
     * Created on the first MSCHAPV2 round and reused for every later round of the same loop.
     */
    private MSCHAPV2InnerClient innerAuth;
    private RADIUSClient radiusClient;
    private PublicState publicState = PublicState.NONE;
    private EAPPacket eapPacket;
    private boolean debug;
    private TTLSClientParameters parameters;
    private TLSClientParameters tlsParameters;
    private TlsEngine tlsSession;
    private EapTlsClient tlsClient;

    /**
     * Constructor used when being driven by the EAP authentication for a RADIUS
     * client.
     * 
     * @param radiusClient
     *            has the RADIUS connection and this TTLS implementation will
     *            communicate using the data in this object.
     */
    public TTLSClient(RADIUSClient radiusClient)
    {
        this.radiusClient = radiusClient;
        // Debug is read once here. With the no-argument constructor it stays false and
        // radiusClient stays null.
        debug = radiusClient.getDebugIndicator();
    }

    /**
     * Constructor used without a RADIUS client.
     */
    public TTLSClient()
    {
    }

    /**
     * This method gets the EAP Type this class implements.
     * 
     * @return the <code>EAPType</code> for this implementation.
     */
    public static EAPType getEAPType()
    {
        return EAPType.TYPE.TTLS.getType();
    }

    /**
     * This method is called by the EAP layer to supply the configuration
     * parameters to <code>this</code> class.
     * 
     * @param p
     *            <code>EAPParameters</code> has the configuration
     *            parameters.
     */
    @Override
    public final void setParameters(final EAPParameters p)
    {
        // The cast throws ClassCastException for any other EAPParameters subtype. tlsParameters is
        // taken at the same time.
        parameters = (TTLSClientParameters) p;
        tlsParameters = parameters.getTLSParameters();
    }

    /**
     * This method is called by the EAP layer to supply the
     * <code>EAPPacket</code>.
     * 
     * @param p
     *            <code>EAPPacket</code> the EAP information.
     */
    @Override
    public final void setInitialEAPPacket(final EAPPacket p)
    {
        eapPacket = p;
    }

    /**
     * This method runs EAP TTLS authentication. This must be called after the
     * parameters have been set.
     * 
     * @return <code>PublicState</code> has the status of the process.
     * @throws SocketException
     *             if an error occurs sending or receiving RADIUS packets
     * @throws EAPException
     *             if any errors occur regarding the TLS processing.
     * @throws ClientReceiveException
     *             if receiving fails.
     * @throws ClientSendException
     *             if sending fails.
     * @throws IOException
     *             if any I/O errors occur.
     */
    @Override
    public final PublicState authenticate() throws EAPException, ClientSendException, SocketException, ClientReceiveException, IOException
    {
        if(parameters == null)
        {
            // Checked first so nothing is sent without parameters.
            return setError("Missing TTLSClientParameters.");
        }
        
        // Published before the handshake so anyone reading the parameters sees CONTINUE while TLS
        // runs.
        publicState = PublicState.CONTINUE;
        parameters.setPublicState(publicState);

        try
        {
            tlsClient = new EapTlsClient(radiusClient);
            final TLSAuthClientParameters p = new TLSAuthClientParameters(parameters.getUserName(), parameters.getAuthenticationName(), parameters.getCommonList());
            p.setTLSParameters(tlsParameters);
            p.setEAPType(parameters.getEAPType());
            p.setClientLayer(parameters.getClientLayer());
            tlsClient.setParameters(p);

            tlsClient.setInitialEAPPacket(eapPacket);
            publicState = tlsClient.authenticate();
            // FAIL and ERROR end the run here. NONE is promoted to CONTINUE so the inner
            // authentication rounds can start.
            switch(publicState)
            {
                case FAIL:
                case ERROR:
                    return publicState;

                case COMPLETE:
                case CONTINUE:
                    break;

                case NONE:
                    publicState = PublicState.CONTINUE;
                    break;

                default:
                    return setError("Unexpected PublicState - " + publicState + " " + publicState.getMessage());
            }

            // Kept for the MSCHAPV2 path, which derives its challenge from this engine.
            tlsSession = tlsClient.getTlsEngine();

            // Further communication is application data carried inside the
            // TLS tunnel.
        }
        catch(final Exception e)
        {
            // A failure during the handshake is recorded through setError, which keeps only the
            // first message, and ends the run.
            new StackTrace();
            StackTrace.getStackTrace(e);
            logToDebug("failed to run - " + e.getMessage());
            return setError(e.getMessage());
        }

        // Runs the inner authentication rounds; the final state is left in publicState.
        runAuthenticationLoop();

        return publicState;
    }

    /**
     * Repeats authenticateMethod for the configured method until it returns anything other than
     * CONTINUE.
     */
    private void runAuthenticationLoop() throws IOException, EAPException, RADIUSException
    {
        final TTLSClientParameters.AuthSettings settings = parameters.getAuthentication();

        publicState = PublicState.CONTINUE;
        while((publicState = authenticateMethod(settings)) == PublicState.CONTINUE)
        {
            logToDebug("ttlsAuthenticate - in loop public state is " + publicState);
            logToDebug("looping on authentication method " + settings.getAuthTypeName());
        }
    }
    
    /**
     * One round of inner authentication. It builds the AVPs for the configured method, sends them
     * through the tunnel and reads one reply. It returns CONTINUE when another round is needed.
     * Inner EAP methods are handed to EapRunner instead.
     */
    private PublicState authenticateMethod(final TTLSClientParameters.AuthSettings settings) throws IOException, EAPException
    {
        AvpList p;
        AuthType type = settings.getAuthType();
        byte password[] = settings.getPassword();

        final byte[] username = parameters.getAuthenticationName();
        if(debug)
        {
            logToDebug("Type=" + settings.getAuthTypeName() + ", name=" + Util.toUTF8(username));
        }

        // Detection uses the hyphenated toString, so every EAP_ constant takes this path. The EAP
        // cases in the switch below are therefore not reached from here.
        if(type.toString().startsWith("EAP"))
        {
            // inner EAP methods run through their own client layer
            publicState = new EapRunner(this, parameters).runEap(parameters.getAuthenticationName(), settings);
            return publicState;
        }
        switch(type)
        {
            case EAP_MSCHAPV2:
            case EAP_MD5:
            case EAP_GTC:
                break;

            default:
                throw new EAPException("TTLS: Unknown authentication type " + settings.getAuthType());

            case PAP:
                /*
                 * User-Name (username) User-Password (pad(password))
                 */
                p = new AvpList();

                Avp name = new Avp(1, (byte) 0);
                name.setData(parameters.getAuthenticationName());
                p.add(name);

                // The buffer comes from buildPad with block size 16 and must be at least
                // password.length bytes long; the password occupies its start.
                final byte pw[] = RADIUSEncode.buildPad(password.length, 16);
                System.arraycopy(password, 0, pw, 0, password.length);
                p.add(new Avp(2, (byte) 0).setData(pw));

                packetToSend = p;
                break;

            case CHAP:
                /*
                 * User-Name (username) CHAP-Password (CHAP ident + response)
                 * CHAP-Challenge (16 octets)
                 */
                MessageDigest md5 = DigestFactory.md5();
                p = new AvpList();

                name = new Avp(1, (byte) 0);
                name.setData(parameters.getAuthenticationName());
                p.add(name);

                // 17 bytes are derived from the TLS session. Bytes 0..15 are the CHAP-Challenge
                // and byte 16 is the CHAP ident.
                byte temp[] = this.deriveChallenge(17);
                byte challenge[] = new byte[16];
                System.arraycopy(temp, 0, challenge, 0, 16);
                // The response is the ident followed by the 16-byte MD5 digest, 17 bytes in all.
                byte response[] = new byte[17];
                response[0] = temp[16];
                // The hash order is ident, password, challenge; changing the order changes the
                // digest.
                md5.update(response, 0, 1);

                md5.update(password);
                md5.update(challenge);
                temp = md5.digest();
                System.arraycopy(temp, 0, response, 1, 16);

                // Attribute 3 carries the response and attribute 60 the challenge.
                p.add(new Avp(3, (byte) 0).setData(response));
                p.add(new Avp(60, (byte) 0).setData(challenge));
                packetToSend = p;
                break;

            case MSCHAP:
                /*
                 * MS-CHAP inside of the TTLS tunnel.
                 */

                try
                {
                    final MSChap.PasswordType passwordType = settings.getPasswordType();
                    password = settings.getPassword();

                    final MSChap m = new MSChap();
                    p = new AvpList();

                    name = new Avp(1, (byte) 0);
                    name.setData(parameters.getAuthenticationName());
                    p.add(name);

                    // 9 bytes are derived: the first 8 are the MS-CHAP challenge and byte 8 is the
                    // ident.
                    final byte[] data = deriveChallenge(9);
                    final byte ident = data[8];
                    byte authenticatorChallenge[] = new byte[8];
                    System.arraycopy(data, 0, authenticatorChallenge, 0, 8);

                    /*
                     * MS-CHAP-Challenge with the Microsoft vendor
                     */

                    Avp ms = new Avp(Microsoft.MS_CHAP_Challenge, 64, DictionaryRegistry.getVendor("Microsoft"));
                    ms.setData(authenticatorChallenge);
                    p.add(ms);

                    // The 50-byte MS-CHAP-Response holds the ident and the flags. Offsets 2..25
                    // are 24 zero bytes, and offsets 26..49 hold the 24-byte NT response.
                    byte msChapResponse[] = new byte[50];
                    msChapResponse[0] = ident;
                    // A flags value of 1 selects the NT response rather than the zeroed LM field.
                    msChapResponse[1] = 1;

                    final byte ntResponse[] = m.NtChallengeResponse(authenticatorChallenge, password, passwordType);
                    System.arraycopy(ntResponse, 0, msChapResponse, 26, 24);

                    /*
                     * MS-CHAP-Response with the Microsoft vendor
                     */

                    ms = new Avp(Microsoft.MS_CHAP_Response, 64, DictionaryRegistry.getVendor("Microsoft"));
                    ms.setData(msChapResponse);
                    p.add(ms);
                    packetToSend = p;
                }
                catch(final RADIUSException e)
                {
                    // Errors from MSChap are reported as FAIL, not ERROR.
                    setFailure(e.getMessage());
                    return publicState;
                }
                break;

            case MSCHAPV2:
                /*
                 * MS-CHAP-V2 inside of the tunnel, run as a multi-step
                 * authentication.
                 */

                publicState = PublicState.NONE;
                // Set up once; later rounds reuse innerAuth and the state it left.
                if(innerAuth == null)
                {
                    state = TTLSState.NO_STATE;

                    switch(type)
                    {
                        case MSCHAPV2:
                            innerAuth = new MSCHAPV2InnerClient(tlsClient);
                            // Requires tlsSession, which is only assigned after the handshake in
                            // authenticate returns.
                            final byte[] mschapChallenge = tlsSession.prf("ttls challenge".getBytes(), 33);
                            innerAuth.initialize(parameters, settings, mschapChallenge);
                            state = TTLSState.CONTINUE;
                            break;

                        default:
                            throw new EAPException("TTLS: TTLS: Cannot create multi-step authentication for: " + type);
                    }
                }

                // Only CONTINUE is valid here. Any other state throws, so innerAuth must not be
                // driven again after it has finished.
                switch(state)
                {
                    case CONTINUE:
                        // On the first round packetToSend still holds its earlier value, initially
                        // null. After that it is the server reply decoded at the end of the
                        // previous round.
                        publicState = innerAuth.process(packetToSend);
                        switch(publicState)
                        {
                            case FAIL:
                                state = TTLSState.FAILURE;
                                break;

                            case ERROR:
                                state = TTLSState.ERROR;
                                break;

                            case COMPLETE:
                                state = TTLSState.COMPLETE;
                                break;

                            case CONTINUE:
                                state = TTLSState.CONTINUE;
                                break;

                            case NONE:
                                state = TTLSState.NO_STATE;
                                break;

                            default:
                                state = TTLSState.ERROR;
                        }

                        // This response becomes the packet sent below.
                        packetToSend = innerAuth.getResponse();

                        // FAILURE and NO_STATE fall to the default and surface as ERROR.
                        switch(state)
                        {
                            case COMPLETE:
                                publicState = PublicState.COMPLETE;
                                break;

                            case CONTINUE:
                                publicState = PublicState.CONTINUE;
                                break;

                            case ERROR:
                                publicState = PublicState.ERROR;
                                break;

                            default:
                                publicState = PublicState.ERROR;
                                break;
                        }
                        break;

                    default:
                        throw new EAPException("TTLS: Internal error - unexpected interal state proccessing multi-step authentication: " + state);
                }
                break;
        }
                
        // Only COMPLETE and CONTINUE go on to send; other states are returned unchanged.
        switch(publicState)
        {
            case COMPLETE:
            case CONTINUE:
                break;

            default:
                return publicState;
        }
        
        /*
         * Send the constructed authentication packet out.
         */
        switch(radiusClient.getPacketType())
        {
            // A packet type of 0 is treated as an error that carries the client's error string.
            case 0:
                setError("Authentication error - " + radiusClient.getErrorString());
                return publicState;

            case 2: // Access-Accept
            case 11: // Access-Challenge
                if(debug)
                {
                    logToDebug("Sending\n" + packetToSend);
                }
                
                sendPacket(packetToSend);
                
                byte[] info;
                TlsMessage msg = null;
                try
                {
                    msg = tlsClient.nextMessage();
                    int radType = msg.getRadiusCode();
                    // A reject sets FAIL directly, without the first-message check that setFailure
                    // applies.
                    if(radType == 3) // Access-Reject
                    {
                        publicState = PublicState.FAIL;
                        publicState.setMessage("Authentication failed: Recieved Access-Reject");
                        return publicState;
                    }

                    if(msg.hasError())
                    {
                        setError(msg.getError());
                        return publicState;
                    }
                    // The cases fall through. EAP-Failure also records outer success, and Failure,
                    // Success and Request all go on to decode the data below.
                    switch(msg.getCode())
                    {
                        default:
                            setError("Unexpected EAP-Code returned" + EAPPacket.getCodeName(msg.getCode()));
                            return publicState;

                        case EAPPacket.FAILURE:
                            setFailure("EAP-FAILURE received.");

                        case EAPPacket.SUCCESS:
                            // At this point outer success means the last RADIUS packet was an
                            // Access-Accept (type 2); the key check below replaces it on
                            // EAP-Success.
                            parameters.setOuterSuccess(radiusClient.getPacketType() == 2);

                        case EAPPacket.REQUEST:
                    }

                    info = msg.getData();
                    if(info != null)
                    {
                        // The decrypted payload, parsed as AVPs, becomes packetToSend. The
                        // MSCHAPV2 path passes it to innerAuth in the next round.
                        info = tlsClient.decode(info);
                        packetToSend = new AvpList(info);
                    }
                }
                catch(final EAPException e)
                {
                    // Only an exception that carries no EAP packet is rethrown; any other ends the
                    // run with an error.
                    if(e.getEAPPacket() == null)
                    {
                        throw new EAPException("TTLS: TTLS - expecting EAP-Message but none was found.");
                    }
                    return setError(e.getMessage());
                }
                // On EAP-Success the outer result is replaced by whether the session keys match.
                if(msg.getCode() == EAPPacket.SUCCESS)
                {
                    final boolean verified = verifySessionKeys();
                    if(debug)
                    {
                        logToDebug("Checking session keys: " + (verified ? "Good" : "Bad"));
                    }

                    parameters.setOuterSuccess(verified);

                    return setComplete();
                }
                return publicState;

            case 3: // Access-Reject
                setFailure("Authentication failure - Access-Reject received.");
                break;

            default:
                setError("Authentication failure - Unexpected packet type " + PacketType.getName(radiusClient.getPacketType()));
                break;
        }
        return publicState;
    }

    /**
     * This method returns the RADIUS client in use.
     * 
     * @return the <code>RADIUSClient</code> in use.
     */
    protected final RADIUSClient getRadiusClient()
    {
        return radiusClient;
    }

    /**
     * An AvpList that wraps an AttributeList is handed to processAttributes as is. Otherwise its
     * bytes are passed through encode and sent as a TLS fragment.
     */
    private void sendPacket(final AvpList p) throws EAPException, ClientReceiveException, IOException
    {
        byte[] data;
        if(p.hasAttributeList())
        {
            tlsClient.processAttributes(p.getAttributeList());
            return;
        }
        data = p.toBytes();
        data = tlsClient.encode(data);
        tlsClient.processFragment(data);
    }

    /**
     * This method processes inner requests.
     * 
     * @param inAvps
     *            <code>AttributeList</code> has the avps to process.
     * @return an <code>AttributeList</code> with the reply.
     * @throws EAPException
     *             if any errors occur regarding the TLS processing.
     * @throws ClientReceiveException
     *             if receiving fails.
     * @throws IOException
     *             if any I/O errors occur.
     */
    public final AttributeList processInnerRequest(final AttributeList inAvps) throws EAPException, ClientReceiveException, IOException
    {
        // One round trip through the tunnel: the AVPs are sent, one TLS message is read, and its
        // decoded payload is returned as attributes.
        AvpList p = new AvpList(inAvps);

        sendPacket(p);
        p = null;
        byte[] info;
        TlsMessage m;

        /*
         * Read the reply from the TLS stream and convert it back into
         * attributes.
         */
        m = tlsClient.nextMessage();
        if(m.hasError())
        {
            // A read error clears inner success and records the error; p stays null, so the RADIUS
            // attributes are returned.
            parameters.setInnerSuccess(false);
            setError("TTLS: Failed to read TLS data from client: " + m.getError());
        }
        else
        {
            switch(m.getCode())
            {
                // On success the keys are checked and the attributes of the last RADIUS packet are
                // returned instead of tunnel data.
                case EAPPacket.SUCCESS:
                    final boolean verified = verifySessionKeys();
                    if(debug)
                    {
                        logToDebug("Checking session keys: " + (verified ? "Good" : "Bad"));
                    }

                    parameters.setOuterSuccess(verified);

                    setComplete();
                    p = null;
                    break;

                default:
                    if(m.hasData())
                    {
                        info = m.getData();
                        info = tlsClient.decode(info);
                        p = new AvpList(info);
                    }
                    else
                    {
                        setError("Internal Error: TLSMessage has no data and no error.");
                        parameters.setOuterSuccess(false);
                        parameters.setInnerSuccess(false);
                        p = null;
                    }
                    break;
            }
        }

        // p is null after success or any error; the caller then gets the last RADIUS packet's
        // attributes.
        if(p == null)
        {
            return radiusClient.getAttributes();
        }

        return p.toAttributeList();
    }

    /**
     * This method derives the challenges from the TLS session.
     * 
     * @param numBytes
     *            the number of bytes to derive.
     * 
     * @return a byte array of data which is the challenge.
     */
    private byte[] deriveChallenge(final int numBytes)
    {
        // Derived from the TLS session under the "ttls challenge" label. CHAP asks for 17 bytes
        // and MS-CHAP for 9.
        return tlsClient.handleData("ttls challenge".getBytes(), numBytes);
    }

    /**
     * This method verifies the session keys.
     * 
     * @return <code><b>true</b></code> if the session keys pass.
     */
    private boolean verifySessionKeys()
    {
        /*
         * Take the avps returned from the server, if any, and extract the
         * MPPE keys. Compare them against the keying material derived from
         * the TLS session.
         */
        byte[] keyingMaterial = null;
        byte cmp[] = null;
        byte send[] = null;
        byte recv[] = null;
        final MPPEClient mppe = new MPPEClient();
        AttributeList attributes;

        attributes = tlsClient.getAttributes();
        keyingMaterial = tlsClient.getSecret();
        cmp = tlsClient.getAuthenticator();

        mppe.extract(attributes, keyingMaterial, cmp);
        // Missing MPPE keys count as a mismatch, not as an error.
        if(!mppe.hasV2Keys())
        {
            return false;
        }

        recv = mppe.getReceiveKey();
        // Each MPPE key must be exactly 32 bytes so it fills its half of the 64-byte buffer.
        if(recv.length != 32)
        {
            return false;
        }

        send = mppe.getSendKey();
        if(send.length != 32)
        {
            return false;
        }

        // The receive key goes in bytes 0..31 and the send key in bytes 32..63; the derived
        // material is compared in that order.
        keyingMaterial = new byte[64];
        System.arraycopy(recv, 0, keyingMaterial, 0, 32);
        System.arraycopy(send, 0, keyingMaterial, 32, 32);

        /*
         * Now compare: the one calculated against the mppe ones
         */

        cmp = tlsClient.handleData("ttls keying material".getBytes(), 64);

        // Compares the 64 derived bytes with the MPPE key pair.
        return Util.cmp(cmp, keyingMaterial);
    }

    private void logToDebug(String message)
    {
        // radiusClient must be non-null whenever debug is true; the no-argument constructor keeps
        // debug false.
        if(debug)
        {
            radiusClient.logToDebug("TTLS: "+message);
        }
    }

    /**
     * This method sets the failure message.
     * 
     * @param s
     *            has the error message.
     * 
     * @return <code>PublicState</code> which represents the error level.
     */
    private PublicState setFailure(final String s)
    {
        // PublicState values are shared enum constants, so a message stays on a constant across
        // uses. Only the first failure or error message is kept, and later calls leave the state
        // as it is.
        if(publicState.getMessage() == null)
        {
            publicState = PublicState.FAIL;
            publicState.setMessage("TTLS: " + s);
            parameters.setPublicState(publicState);
        }
        return publicState;
    }

    /**
     * This method sets the error message.
     * 
     * @param s
     *            has the error message.
     * @return <code>PublicState</code> with the error level.
     */
    protected final PublicState setError(final String s)
    {
        // Same first-message rule as setFailure. parameters is checked because authenticate
        // reports missing parameters through this method.
        if(publicState.getMessage() == null)
        {
            publicState = PublicState.ERROR;
            publicState.setMessage("TTLS: " + s);
            if(parameters != null)
            {
                parameters.setPublicState(publicState);
            }
        }
        return publicState;
    }

    /**
     * This method indicates the complete status of the process.
     * 
     * @return the <code>PublicState</code> complete.
     */
    private PublicState setComplete()
    {
        
        // Unlike setFailure and setError, this overwrites the state regardless of any recorded
        // message.
        publicState = PublicState.COMPLETE;
        parameters.setPublicState(publicState);
        return publicState;
    }
}
