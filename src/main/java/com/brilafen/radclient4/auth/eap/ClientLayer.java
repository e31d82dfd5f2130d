/*
 * Drives the client side of an EAP conversation carried either in RADIUS Access-Request packets or
 * inside a TTLS tunnel. authenticate() is a state machine. It sends an identity response, reads
 * the EAP type the server proposes, and answers an unconfigured type with at most one NAK listing
 * the registered types. It then hands the exchange to a per-type handler and returns that
 * handler's PublicState, and callers repeat the call while CONTINUE comes back. transaction()
 * performs each round trip: it stamps the EAP identifier, rewrites User-Name and echoes State
 * attributes. Parameters must be registered through add() before authenticate(), and the nested
 * registry keeps them by EAP type in insertion order.
 */
package com.brilafen.radclient4.auth.eap;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.PacketType;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.TTLSClient;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.radutil.Util;

import java.io.IOException;
import java.net.SocketException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientLayer {
    public static final int STATE_NONE = 0;
    private ParameterRegistry parameterRegistry; // collection of EAPClientParameters for each EAP type that may be used
    private PublicState publicState; // tracks current state of package usage so the user can retrieve it via authenticate method
    /**
     * Starts at STATE_IDENTITY in the constructor, and every setError call forces it to
     * STATE_COMPLETE.
     */
    private int state = STATE_NONE; // cycles through the EAP transactions with the RADIUS server internally
    private EAPTypeClientParameters eapTypeParameters;
    /**
     * Null until the first Access-Challenge or Access-Accept arrives; transaction() replaces it
     * with the State attributes of each reply and adds them to the next RADIUS request.
     */
    private Attribute[] stateAttributes; // State attributes for RADIUS AAA
    private boolean debug;
    /**
     * Only one NAK is allowed: if the server proposes a second unconfigured type, authenticate()
     * returns an error instead of sending another NAK.
     */
    private int nakCount; // counts the EAP-NAKs sent
    private static final int STATE_IDENTITY = 1;
    private static final int STATE_IDENTIFY_RESPONSE = 2;
    private static final int STATE_AUTHENTICATING = 3;
    private static final int STATE_COMPLETE = 4;
    /**
     * The request built by the current state; the while loop sends it through transaction(), whose
     * reply lands in responseList and is parsed on the next loop pass.
     */
    private AttributeList requestList;
    private AttributeList responseList;
    private EAPPacket eapPacket;
    /**
     * Created once, on the first entry to STATE_AUTHENTICATING, and reused by later authenticate()
     * calls so the method keeps its own progress.
     */
    private EAPTypeHandler eapTypeHandler;
    /**
     * RADIUS sends requests straight to the server. TTLS routes them through ttlsClient and also
     * puts the inner authentication name in the identity response.
     */
    private TUNNEL tunnelMode = TUNNEL.RADIUS;
    private TTLSClient ttlsClient;
    private RADIUSClient radiusClient;

    public
    ClientLayer(RADIUSClient client) throws EAPException {
        this.radiusClient = client;
        debug = client.getDebugIndicator(); // enables reference to the single indicator value
        eapTypeParameters = new EAPTypeClientParameters();
        parameterRegistry = new ParameterRegistry();
        state = STATE_IDENTITY; // the EAP conversation is always initiated by the RADIUS client
        publicState = PublicState.IDENTITY; // for returning current authentication state to calling program
    }

    public final RADIUSClient
    getRadiusClient() {
        return radiusClient;
    }

    /**
     * Registers the parameters under the EAP type they hold at this moment and links them back to
     * this layer, so the type must be set before this call; a later setEAPType does not move the
     * entry.
     */
    public final void
    add(EAPClientParameters parameters) {
        parameterRegistry.add(parameters);
        parameters.setClientLayer(this);
    }

    /**
     * Only IDENTITY and CONTINUE run the loop; every other public state ends in the default branch
     * with an error. Each exit from the loop is a return: from the method handler, on an EAP
     * Success or Failure, or on an error. At least one set of parameters must have been added,
     * since getFirstParameters throws on an empty registry.
     */
    public final PublicState
    authenticate() throws EAPException, SocketException, ClientSendException, ClientReceiveException, RADIUSException, IOException {
        switch (publicState) {
            case IDENTITY:
            case CONTINUE:
                if (this.state == STATE_COMPLETE) {
                    return setError("Error: Authentication previously completed.");
                }

                this.requestList = new AttributeList();

                EAPType eapType = null;
                // Until the server names a type, the first registered parameters supply the
                // identity and the per-request attributes used by transaction().
                EAPClientParameters selectedParameters = parameterRegistry.getFirstParameters(); // set default parameters

                while (true) {
                    // The label lets the NAK branch leave this switch without falling into
                    // STATE_AUTHENTICATING; each break out of this switch leads to transaction()
                    // sending requestList.
                    outer: switch (this.state) {
                        /********
                         * Begin EAP transaction.  Choose appropriate packet type.
                         ********/
                        case STATE_IDENTITY:
                            byte[] identity;
                            // Over plain RADIUS the realm-stripped outer identity goes in the
                            // identity response; inside a TTLS tunnel the inner authentication
                            // name is used.
                            if (this.tunnelMode == TUNNEL.RADIUS) {
                                identity = selectedParameters.getOuterIdentity();
                            } else {
                                identity = selectedParameters.getAuthenticationName();
                            }

                            // Identifier 0 marks the packet as not yet numbered, so transaction()
                            // replaces it with the RADIUS client's EAP identifier before sending.
                            this.requestList = (new EAPPacket()).createIdentityResponse(0, identity);
                            if (debug) {
                                logToDebug("Sending Identity packet, identity (" + Util.toUTF8(identity) + ")");
                            }

                            // This pass sends the identity response, and the next pass reads the
                            // server's first request in STATE_IDENTIFY_RESPONSE.
                            this.state = STATE_IDENTIFY_RESPONSE;
                            this.publicState = PublicState.CONTINUE;
                            break;

                        /********
                         * A response packet should have been received.  Check its type; on any problem return an error.
                         ********/
                        case STATE_IDENTIFY_RESPONSE:
                            // Parses the reply that transaction() returned and that the CONTINUE
                            // checks below accepted; its Type field is the method the server
                            // proposes.
                            this.eapPacket = new EAPPacket(this.responseList);
                            int firstType = eapPacket.getType();
                            // A fresh EAPType built from the integer serves as the key, so
                            // matching rests on EAPType equality. On a match there is no break,
                            // and control falls into STATE_AUTHENTICATING with eapType and
                            // selectedParameters set for the handler.
                            if (parameterRegistry.contains(new EAPType(firstType))) {
                                parameterRegistry.selectType(firstType);
                                eapType = parameterRegistry.getSelectedType();
                                selectedParameters = parameterRegistry.getSelectedParameters();
                                selectedParameters.setClientLayer(this);
                                this.state = STATE_AUTHENTICATING;
                                // fall through to actual authentication
                            }
                            // Type not configured: send an EAP-NAK listing the configured types.
                            else {
                                if (debug) {
                                    logToDebug("Received default EAP type " + eapPacket.getTypeName());
                                }
                                // Example: the first unconfigured type makes nakCount 1 and a NAK
                                // is sent; if the server then offers another unconfigured type,
                                // nakCount becomes 2 and the call returns an error.
                                nakCount++;
                                if (nakCount > 1) {
                                    return setError("More than one NAK received.");
                                }
                                byte[] methods = parameterRegistry.getTypeBytes();
                                // The NAK payload lists every registered type in registration
                                // order, as built by getTypeBytes().
                                this.requestList = (new EAPPacket()).createNAKResponse(0, methods);
                                Util.clean(methods);
                                // Leaves state at STATE_IDENTIFY_RESPONSE, so the server's reply
                                // to the NAK is examined by this same case on the next pass.
                                break outer;
                            }

                        case STATE_AUTHENTICATING:
                            // The handler is created on the first entry to this state, and a later
                            // call goes on with it and its method state.
                            if (eapTypeHandler == null) {
                                try {
                                    eapTypeHandler = eapTypeParameters.createClient(eapType, this.radiusClient);
                                } catch (Exception e) {
                                    // Both handler setup failures mark the conversation finished,
                                    // so a later call gets the completed-state error instead of
                                    // retrying.
                                    this.state = STATE_COMPLETE;
                                    return setError("Error instantiating eap type " + eapType + " " + e.getMessage());
                                }

                                try {
                                    eapTypeHandler.setParameters(selectedParameters);
                                } catch (Exception e) {
                                    this.state = STATE_COMPLETE;
                                    return setError("Error setting parameters for eap type " + eapType + " " + e.getMessage());
                                }
                            }

                            // On each call the handler receives the packet held in eapPacket, runs
                            // its own exchanges and returns the next public state.
                            eapTypeHandler.setInitialEAPPacket(this.eapPacket);
                            this.publicState = eapTypeHandler.authenticate();
                            this.eapPacket.clean();
                            // logToDebug prints only when debug is on, so no debug check is needed
                            // here.
                            if ((publicState == PublicState.ERROR) || (publicState == PublicState.FAIL)) {
                                logToDebug("Error: " + publicState.getMessage() + "\n" + publicState.getStacktrace());
                            }

                            // Only COMPLETE moves the internal state to STATE_COMPLETE; CONTINUE
                            // leaves it at STATE_AUTHENTICATING, so the next call resumes the same
                            // handler.
                            if (publicState == PublicState.COMPLETE) {
                                this.state = STATE_COMPLETE;
                            }
                            return publicState;

                        default:
                            break;
                    }

                    // transaction() throws on transmission errors, an Access-Reject or a missing
                    // EAP-Message, so those reach the caller as exceptions, not as returned
                    // states.
                    this.responseList = transaction(selectedParameters, requestList);
                    switch (publicState) {
                        case CONTINUE:
                            this.eapPacket = new EAPPacket(responseList);

                            int code = eapPacket.getCode();
                            // Codes above EAPPacket.FAILURE are outside the EAP codes this layer
                            // accepts.
                            if (code > EAPPacket.FAILURE) {
                                return setError("Illegal EAP code of " + code + " found while negotiating EAP connection.");
                            }

                            // EAP-Success before any method has run is an error.
                            if (eapPacket.isSuccess()) {
                                this.state = STATE_NONE;
                                return setError("Unexpected EAP-Success while negotiating EAP connection.");
                            }

                            // Reported as FAIL rather than ERROR, which lets the caller tell the
                            // server's refusal apart from a protocol error.
                            if (eapPacket.isFailure()) {
                                this.state = STATE_NONE;
                                setError(PublicState.FAIL, "EAP-Failure while negotiating EAP connection.");
                                return publicState;
                            }

                            // An EAP request goes back to the top of the loop and into the state
                            // switch, normally STATE_IDENTIFY_RESPONSE.
                            break;
                        case COMPLETE:
                            return publicState;

                        case FAIL:
                            logToDebug("Error: " + publicState.getMessage());
                            return publicState;

                        case ERROR:
                            logToDebug("Error: " + publicState.getMessage());
                            return publicState;

                        default:
                            return setError("In illegal public state: " + publicState);
                    }

                }
            // Reached only for public states other than IDENTITY and CONTINUE, since the loop
            // above never falls out. After an error, after COMPLETE, or after close() sets NONE,
            // every call ends here.
            default:
                return setError("Error: Authentication previously completed with " + publicState);
        }
    }

    /**
     * With TTLS and a null client, the layer enters the error state, so authenticate() refuses to
     * run and transaction() throws; the null is still stored.
     */
    public final void
    setTunneling(TUNNEL mode, TTLSClient ttlsClient) {
        this.tunnelMode = mode;
        if (this.tunnelMode == TUNNEL.TTLS) {
            if (ttlsClient == null) {
                setError("Internal Error: cannot enable tunneling without a tunneling client");
            }
            this.ttlsClient = ttlsClient;
        }
    }

    /**
     * Sends one request and returns the reply attributes, either through the tunnel or as a RADIUS
     * Access-Request, and changes outgoingAttributes in place. Every failure sets the error state
     * and is thrown as an EAPException rather than returned.
     */
    public final AttributeList
    transaction(EAPClientParameters parameters, AttributeList outgoingAttributes) throws EAPException, ClientSendException, ClientReceiveException, SocketException, IOException {
        byte[] eapMessage;
        if (outgoingAttributes.contains(79)) { // EAP-Message
            eapMessage = outgoingAttributes.getAttribute(79).getData();
            // Byte 1 of an EAP packet holds its Identifier. Packets built with identifier 0, such
            // as the identity and NAK responses, get the RADIUS client's EAP identifier here.
            if (eapMessage[1] == (byte) 0) { // EAP identifier not yet set
                eapMessage[1] = (byte) radiusClient.getEAPPacketIdentifier();
                outgoingAttributes.set(79, eapMessage);
            }
        }

        AttributeList returnedAttributes;
        int returnCode;
        switch (this.tunnelMode) {
            case TTLS:
                if (ttlsClient == null) {
                    String message = "Internal Error: Cannot tunnel - no TTLSClient set up.";
                    setError(message);
                    throw new EAPException(message);
                }

                // User-Name becomes the inner authentication name before the list is tunnelled.
                outgoingAttributes.deleteAll(1); // User-Name
                outgoingAttributes.add(1, parameters.getAuthenticationName());
                // The reply from the tunnel is returned without the EAP-Message and reply-code
                // checks that the RADIUS path applies.
                returnedAttributes = ttlsClient.processInnerRequest(outgoingAttributes);
                switch (publicState) { // the tunnel may have set an error state
                    case FAIL:
                    case ERROR:
                        throw new EAPException(publicState.getMessage());
                }
                return returnedAttributes;
            case RADIUS:
                // Every RADIUS request carries a copy of the common attributes, the full User-Name
                // including its realm, and any State saved from the previous reply.
                outgoingAttributes.add(parameters.getCommonList().copy());

                // Deleting first leaves exactly one User-Name. The EAP identity response carries
                // the realm-stripped name, while this attribute keeps the realm.
                outgoingAttributes.deleteAll(1); // User-Name
                outgoingAttributes.add(1, parameters.getUserName());

                // Echoes the State attributes saved from the previous reply; there are none before
                // the first reply.
                outgoingAttributes.add(this.stateAttributes);

                radiusClient.reset(); // clear out the previous packet
                returnCode = radiusClient.authenticate(outgoingAttributes); // transmit the RADIUS packet
                switch (returnCode) { // handle the response to the authentication request
                    case 0: { // transmission error
                        String message = "Error: RADIUS client error - " + radiusClient.getErrorString();
                        setError(message);
                        throw new EAPException(message);
                    }

                    // Accept and Challenge are handled alike: both must carry an EAP-Message so
                    // the EAP layer can read the outcome.
                    case 2: // accept
                    case 11: { // challenge
                        returnedAttributes = radiusClient.getAttributes();
                        this.stateAttributes = returnedAttributes.toArray(24); // State attributes are echoed back in the next request
                        if (!returnedAttributes.contains(79)) {
                            String message = "Missing EAP-Message in EAP transaction.";
                            setError(message);
                            throw new EAPException(message);
                        }
                        return returnedAttributes;
                    }

                    case 3: { // reject
                        String message = "Received Access-Reject";
                        setError(message);
                        throw new EAPException(message);
                    }

                    default: {
                        String message = "Error: RADIUS client error - unexpected packet type " + PacketType.getName(returnCode);
                        setError(message);
                        throw new EAPException(message);
                    }
                }
        }
        // A switch without a default may match nothing in Java, so a return is needed here; both
        // TUNNEL values return or throw above.
        return new AttributeList();
    }

    /**
     * A static check a method handler can apply to each received packet. A request must carry a
     * type equal to the configured EAP type; Response, Success and Failure pass without
     * inspection, and any other code throws an EAPException.
     */
    public static void verifyPacket(EAPPacket requestPacket, EAPClientParameters parameters) throws EAPException {
        switch (requestPacket.getCode()) {
            case EAPPacket.REQUEST:
                // A request must have a Type and Data.
                if (requestPacket.getLength() < 4) {
                    throw new EAPException("EAP Layer: Malformed EAP REQUEST - missing payload data.");
                }

                // The type must match the configured EAP type
                if (requestPacket.getType() != parameters.getEAPType().getType()) {
                    throw new EAPException("EAP Layer: Unexpected EAP type: found " + requestPacket.getTypeName() + ", expecting " + EAPPacket.getTypeName(parameters.getEAPType()));
                }
                break;
            case EAPPacket.RESPONSE:
            case EAPPacket.SUCCESS:
            case EAPPacket.FAILURE:
                break;
            default:
                throw new EAPException("EAP Layer: Illegal EAP code: found " + requestPacket.getCodeName());
        }
    }

    /**
     * Cleans the saved State attributes and resets the public state to NONE. The internal state
     * and the registered parameters are left as they are, so a later authenticate() call returns
     * the completed-state error.
     */
    public final void
    close() {
        if (this.stateAttributes != null) {
            for (int i = 0; i < this.stateAttributes.length; i++) {
                this.stateAttributes[i].clean();
            }
        }
        publicState.clearMessage();
        publicState = PublicState.NONE;
    }

    /**
     * Names the internal state for logging; a value outside the known constants appears as, for
     * example, Unknown (7).
     */
    public final String
    getStateName() {
        String stateName;
        switch (this.state) {
            case STATE_IDENTITY:
                stateName = "IDENTITY";
                break;

            case STATE_IDENTIFY_RESPONSE:
                stateName = "CHECK ID RESPONSE";
                break;

            case STATE_AUTHENTICATING:
                stateName = "AUTHENTICATE";
                break;

            case STATE_COMPLETE:
                stateName = "COMPLETE";
                break;

            case    STATE_NONE:
                stateName = "NO STATE";
                break;

            default:
                stateName = "Unknown (" + this.state + ")";
        }

        return stateName;
    }

    /**
     * Returns the new ERROR state so that callers can return it in one step.
     */
    private PublicState
    setError(String messageString) {
        setError(PublicState.ERROR, messageString);
        return publicState;
    }

    /**
     * Every error path goes through here and sets STATE_COMPLETE, so later authenticate() calls
     * fall to its default branch.
     */
    private void
    setError(PublicState errorState, String messageString) {
        publicState = errorState;
        publicState.setMessage(messageString);
        this.state = STATE_COMPLETE;
    }

    public final void
    logToDebug(String message) {
        assert radiusClient != null;
        if (debug) {
            // The prefix tells log lines written inside the tunnel apart from outer ones.
            String prefix = (tunnelMode == TUNNEL.RADIUS) ? "EAP Layer: " : "EAP Layer[Tunnel]: ";
            radiusClient.logToDebug(prefix + message);
        }
    }

    public enum TUNNEL {
        RADIUS, // the identity response uses the outer identity
        TTLS
    }

    /**
     * Keeps parameters by EAP type in a LinkedHashMap, so iteration follows the order of add()
     * calls; that order gives the default parameters and the order of types in a NAK. Adding a
     * type already present replaces its parameters but keeps its original position.
     */
    final
    class ParameterRegistry {
        private EAPType selectedType;
        private Map<EAPType, EAPClientParameters> parameters;

        private
        ParameterRegistry() {
            parameters = new LinkedHashMap<EAPType, EAPClientParameters>();
        }

        final void
        add(EAPClientParameters parameters) {
            EAPType type = parameters.getEAPType();
            this.parameters.put(type, parameters);
        }

        /**
         * Does not check that the type is registered; authenticate() calls it only after
         * contains() succeeds, and for an unregistered type getSelectedParameters would return
         * null.
         */
        final void
        selectType(int type) {
            selectedType = new EAPType(type);
        }

        public final EAPType
        getSelectedType() {
            return selectedType;
        }

        public final EAPClientParameters
        getSelectedParameters() {
            return parameters.get(selectedType);
        }

        final boolean
        contains(EAPType requestType) {
            return parameters.containsKey(requestType);
        }

        /**
         * Builds one byte per registered type, in insertion order; for example, types 25 then 21
         * registered give {25, 21}.
         */
        final byte[]
        getTypeBytes() {
            byte[] enumeratedPayload = new byte[this.parameters.size()];
            Iterator<EAPType> iterator = parameters.keySet().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                EAPType eapType = iterator.next();
                enumeratedPayload[i++] = (byte) eapType.getType();
            }
            return enumeratedPayload;
        }

        /**
         * Returns the parameters added first, and throws IllegalArgumentException when nothing has
         * been added.
         */
        final EAPClientParameters
        getFirstParameters() {
            if (this.parameters.isEmpty()) {
                throw new IllegalArgumentException("No client parameters present.");
            }
            EAPType firstType = this.parameters.keySet().iterator().next();
            return this.parameters.get(firstType);
        }
    }
}
