/*
 * Runs the client side of EAP-GTC in one round. authenticate takes the request supplied through
 * setInitialEAPPacket, reads the server's challenge text, answers with the password from
 * GTCClientParameters, sends it through the ClientLayer and turns the RADIUS reply into COMPLETE,
 * FAIL or ERROR. The integer state steps from client challenge to server response to success check
 * inside processReceive and processSend, while publicState holds the outcome returned to the
 * caller. setParameters and setInitialEAPPacket must be called before authenticate, and
 * authenticate dereferences client, so it needs the RADIUSClient constructor.
 */
package com.brilafen.radclient4.auth.eap.gtc.client;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.PacketType;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.ClientLayer;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.radutil.Util;

import java.net.SocketException;

public final class EAPGTCClient implements EAPTypeHandler {
    private RADIUSClient client;
    private ClientLayer clientLayer;
    /**
     * Debug flag copied at construction and used by logToDebug and the process methods.
     */
    private boolean debug;
    private GTCClientParameters parameters;
    private int state;
    /**
     * Holds the received request, then the response built in processSend, then the EAP packet from
     * the server's reply.
     */
    private EAPPacket currentPacket;
    private EAPPacket receivedPacket;
    private byte[] serverData;
    private PublicState publicState;

    @Override
    public final void setInitialEAPPacket(EAPPacket packet) {
        this.receivedPacket = packet;
    }

    final static int STATE_NONE = 0;
    final static int STATE_CLIENT_CHALLENGE = 1;
    final static int STATE_SERVER_RESPONSE = 2;
    final static int STATE_CHECK_SUCCESS = 3;

    public EAPGTCClient(RADIUSClient client) {
        this.client = client;
        this.debug = client.getDebugIndicator();
    }

    /**
     * Leaves client and debug unset, so an instance built this way can report its class and type
     * but cannot authenticate.
     */
    public EAPGTCClient() {
    }

    public static EAPType getEAPType() {
        return EAPType.TYPE.GTC.getType();
    }

    /**
     * Any other parameter class fails the cast. Setting parameters resets publicState to CONTINUE,
     * and that is the only way out of a FAIL or ERROR result.
     */
    @Override
    public final void setParameters(EAPParameters parameters) {
        this.parameters = (GTCClientParameters) parameters;
        publicState = PublicState.CONTINUE;
        clientLayer = this.parameters.getClientLayer();
    }

    @Override
    public final PublicState authenticate() throws ClientSendException, SocketException,
    ClientReceiveException, EAPException {
        if (parameters == null) {
            return errorWith("GTCClientParameters is null");
        }
        // FAIL and ERROR are sticky: later calls return them unchanged without contacting the
        // server.
        switch (publicState) {
            case FAIL:
            case ERROR:
                return publicState;

            case COMPLETE:
            case CONTINUE:
            case NONE:
                // The internal state restarts at the challenge step on every call, whatever step
                // the previous round reached.
                state = STATE_CLIENT_CHALLENGE;
                if (receivedPacket == null) {
                    return errorWith("Missing initial EAP packet from Client Layer");
                }
                currentPacket = receivedPacket;

                if (client.getDebugIndicator()) {
                    client.logToDebug("EAP-GTC: State: " + getStateName());
                }
                // Process received packet
                if (publicState == PublicState.COMPLETE) {
                    // A call that enters in COMPLETE reaches this case only to be rejected here.
                    return errorWith("Internal error - Received packet after authentication completed.");
                }
                // processReceive and processSend report problems by changing publicState rather
                // than by throwing, which is why publicState is checked after each one.
                processReceive(currentPacket);
                switch (publicState) {
                    case FAIL:
                    case ERROR:
                        return publicState;
                }
                // Send next packet based on current state
                processSend(currentPacket);
                switch (publicState) {
                    case FAIL:
                    case ERROR:
                        return publicState;
                }
                AttributeList receivedAttributeList = null;
                // currentPacket is now the GTC response holding the password, so this is what goes
                // to the server.
                AttributeList sendAttributeList = currentPacket.toAttributeList();
                // Go to the server for the next packet in the transaction
                try {
                    receivedAttributeList = clientLayer.transaction(parameters, sendAttributeList);
                }
                catch (Exception e) {
                    return errorWith("Exception: " + e);
                }
                // The RADIUS code of the reply is read from the client after the transaction, not
                // from the returned attributes.
                int packetType = client.getPacketType();
                logToDebug(PacketType.getName(packetType) + " received");
                // GTC expects the reply to be answered by Access-Accept carrying EAP-Success. An
                // Access-Challenge means the server wants another round, which this client treats
                // as an error, and an Access-Reject is a failure. Any other packet type leaves
                // publicState unchanged.
                switch (packetType) {
                    // Access-Accept
                    case 2:
                        currentPacket = new EAPPacket(receivedAttributeList);
                        ClientLayer.verifyPacket(currentPacket, parameters);
                        // A reply that is not EAP-Success is reported as FAIL, with the packet's
                        // type name in the message.
                        if (currentPacket.isSuccess()) {
                            publicState = complete();
                        }
                        else {
                            publicState = failWith("Unexpected EAP type returned: " + currentPacket.getTypeName());
                        }
                        break;

                    // Access-Reject
                    case 3:
                        publicState = failWith("Received " + PacketType.getName(packetType));
                        break;

                    // Access-Challenge
                    case 11:
                        publicState = errorWith("Error: Unexpected packet type " + PacketType.getName(packetType));
                        break;

                    default:
                        break;
                }
                return publicState;

            default:
                return errorWith("Unexpected PublicState - " + publicState + " " + publicState.getMessage());
        }

    }

    /**
     * On the challenge step, keeps the request data and advances to the server-response step;
     * empty or missing data is an ERROR. An EAP-Failure is a FAIL in any state. The success-check
     * branch treats EAP-Success as COMPLETE and anything else as FAIL.
     */
    private void processReceive(EAPPacket packet) {
        if (debug) {
            logToDebug("EAP-GTC: State for receive is " + getStateName());
        }
        if (packet.isFailure()) {
            if (debug) {
                logToDebug("EAP-GTC: Received EAP-Failure");
            }
            state = STATE_NONE;
            failWith("Received EAP-Failure");
        }
        else {
            switch (state) {
                case STATE_CLIENT_CHALLENGE:
                    serverData = packet.getData();
                    if (serverData == null || serverData.length == 0) {
                        state = STATE_NONE;
                        errorWith("Server data is empty");
                        break;
                    }
                    if (debug) {
                        logToDebug("EAP-GTC: Recieved server message " + serverData.length + "\n" + Util.dump(serverData));
                    }
                    state = STATE_SERVER_RESPONSE;
                    break;

                case STATE_CHECK_SUCCESS:
                    if (packet.isSuccess()) {
                        if (debug) {
                            logToDebug("EAP-GTC: Received EAP-Success");
                        }
                        complete();
                    }
                    else {
                        failWith("Received " + packet.getCodeName());
                    }
                    state = STATE_NONE;
                    break;

                default:
                    state = STATE_NONE;
                    errorWith("Internal Error - unknown state: " + getStateName());
                    break;
            }
        }
    }

    /**
     * Only the server-response step sends. It builds a GTC Response whose data is the configured
     * password and moves to the success-check step; any other state is an ERROR.
     */
    private void processSend(EAPPacket packet) {
        if (debug) {
            logToDebug("EAP-GTC: State for send is " + getStateName());
        }
        switch (state) {
            case STATE_NONE:
                errorWith("Internal error - Illegal state: " + getStateName());
                state = STATE_NONE;
                break;

            case STATE_SERVER_RESPONSE:
                // Log the text sent by the server and answer with the password
                byte[] serverMessage = packet.getData();
                // The server message is only logged; the reply does not depend on its content.
                if (debug) {
                    logToDebug("EAP-GTC: processSend: STATE_SERVER_RESPONSE got server message: " + serverMessage.length + " ["
                               + Util.toUTF8(serverMessage) + "] " + Util.toUTF8(serverMessage));
                }
                // The password bytes are sent as the parameters give them, with no hashing or
                // encoding applied here.
                currentPacket = new EAPPacket(EAPPacket.RESPONSE, 0, getEAPType().getType(), parameters.getPassword());
                state = STATE_CHECK_SUCCESS;
                if (debug) {
                    logToDebug("EAP-GTC: Sending password");
                }
                break;

            default:
                errorWith("Internal error - Unknown state found while receiving data: " + getStateName());
                state = STATE_NONE;
                break;
        }
    }

    /**
     * Unknown values are shown with their number, for example Unknown (7).
     */
    private String getStateName() {
        String name;
        switch (state) {
            case STATE_NONE:
                name = "STATE_NONE";
                break;

            case STATE_CLIENT_CHALLENGE:
                name = "STATE_CLIENT_CHALLENGE";
                break;

            case STATE_SERVER_RESPONSE:
                name = "STATE_SERVER_RESPONSE";
                break;

            case STATE_CHECK_SUCCESS:
                name = "STATE_CHECK_SUCCESS";
                break;

            default:
                name = "Unknown (" + state + ")";
        }
        return name;
    }

    /**
     * Sets the message on the shared FAIL constant and makes it the current state. errorWith does
     * the same for ERROR, which also records the stack trace.
     */
    private PublicState failWith(String message) {
        publicState = PublicState.FAIL;
        publicState.setMessage(message);
        return publicState;
    }

    private PublicState errorWith(String message) {
        publicState = PublicState.ERROR;
        publicState.setMessage(message);
        return publicState;
    }

    /**
     * Sets no message, so COMPLETE keeps any message it carried before.
     */
    private PublicState complete() {
        publicState = PublicState.COMPLETE;
        return publicState;
    }

    private void logToDebug(String message) {
        if (debug) {
            client.logToDebug("EAP-GTC: " + message);
        }
    }
}
