/*
 * Runs an EAP-MSCHAPv2 exchange as a state machine that moves along the State enum. authenticate
 * starts from the packet given to setInitialEAPPacket and loops. receivePacket reads the current
 * packet against the state and returns a result code; for code 1, prepareSend puts the next
 * outgoing packet in currentPacket, which goes out through ClientLayer.transaction, and the reply
 * becomes the new currentPacket. The normal path runs CHALLENGE, NT_RESPONSE, CHECK_SUCCESS,
 * ACK_RESPONSE, SUCCESS_RESPONSE. Outcomes are written to the parameters object through
 * updateState, so setParameters must come before authenticate. The challenges and the NT response
 * are kept in fields between rounds so that the server's authenticator response can be checked.
 */
package com.brilafen.radclient4.auth.eap.mschapv2.client;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.ClientLayer;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.auth.mschap.MSChapV2;
import com.brilafen.radclient4.radutil.Util;

import java.net.SocketException;

public final class EAPMSCHAPV2Client implements EAPTypeHandler {
	private static EAPType eapType = EAPType.TYPE.MSCHAPV2.getType();
    private byte[] serverChallenge = null;
	private byte[] clientChallenge = null;
    private byte[] ntResponse = null;
	// 1 = continue, 3 = complete, 4 = error
	private int resultCode = 1;
	private MSChapV2 msChapV2;
	/**
	 * Every exchange starts by expecting the server's Challenge; receivePacket and prepareSend
	 * each advance this field by one step per call.
	 */
	private State state = State.STATE_CHALLENGE;
	private MSCHAPV2ClientParameters parameters;
	private RADIUSClient radiusClient;
	private boolean debug;
	private EAPPacket currentPacket;
	private EAPPacket initialPacket;
	private ClientLayer clientLayer;

	public EAPMSCHAPV2Client(RADIUSClient radiusClient) {
		this.radiusClient = radiusClient;
		debug = radiusClient.getDebugIndicator();
	}

	public EAPMSCHAPV2Client() {
	}

	@Override
	public final void setInitialEAPPacket(EAPPacket initialEAPPacket) {
		this.initialPacket = initialEAPPacket;
	}

	@Override
	public final void setParameters(EAPParameters eapParameters) {
		parameters = (MSCHAPV2ClientParameters) eapParameters;
		clientLayer = parameters.getClientLayer();
		// A handler built without a client uses the layer's.
		if (radiusClient == null) {
			radiusClient = clientLayer.getRadiusClient();
		}
		updateState(PublicState.CONTINUE);
	}

	public static EAPType getEAPType() {
		return eapType;
	}

	@Override
	public final PublicState authenticate() throws ClientSendException, SocketException, ClientReceiveException, EAPException, RADIUSException {
		// Only the public state is reset here. resultCode and state keep their values from earlier
		// calls, so a code of 4 left over makes the loop return at once.
		updateState(PublicState.CONTINUE);

		if (initialPacket == null) {
			return error("Initial EAP packet not set, failed to invoke setInitialEAPPacket()");
		}

		currentPacket = initialPacket;

		while (true) {
			// This is also how a Failure response ends the exchange: prepareSend sets code 4 while
			// building it, the packet is still sent, and the loop stops on the next pass.
			if (resultCode == 4) {
				return parameters.getPublicState();
			}
			// Process the received packet and advance the state
			resultCode = receivePacket(currentPacket);
			switch (resultCode) {
				case 3:
					// Success needs both a RADIUS Access-Accept (packet type 2) and an EAP Success
					// in the current packet; any other combination is reported as FAIL.
					switch (radiusClient.getPacketType()) {
						case 2: // Access-Accept
							if (currentPacket.isSuccess()) {
								return complete();
							} else {
								return fail("Received EAP-FAILURE.");
							}
						default:
							return fail("Received EAP-FAILURE.");
					}
				case 4:
					return parameters.getPublicState();
				default:
					// Prepare packet for send by creating AttributeList for Transport
					resultCode = prepareSend(currentPacket);

					final AttributeList attributeList = currentPacket.toAttributeList();
					AttributeList responseAttributeList;
					try {
						responseAttributeList = clientLayer.transaction(parameters, attributeList);
					} catch (Exception e) {
						return error("ClientLayer exception: " + e);
					}

					// The response should contain an EAP packet
					currentPacket = new EAPPacket(responseAttributeList);
					ClientLayer.verifyPacket(currentPacket, parameters);
					break;
			}
		}
	}

	private int prepareSend(EAPPacket receivedEAPPacket) throws SocketException, EAPException {
		// Without a received packet the identifier defaults to 0 and no MSCHAPv2 view is parsed.
		final int challengeId = receivedEAPPacket == null ? 0 : receivedEAPPacket.getPacketIdentifier();
		final MSCHAPV2Packet receivedPacket = receivedEAPPacket != null ? new MSCHAPV2Packet(receivedEAPPacket) : null;

		if (debug) {
			logToDebug("MSCHAPV2Client State for send is " + getStateName());
		}

		switch (state) {
			case STATE_NT_RESPONSE:
				final MSCHAPV2Packet clientPacket;
				try {
					// Builds the Response from the server challenge kept at STATE_CHALLENGE. The
					// generated client challenge and NT response are kept for the authenticator
					// check at STATE_CHECK_SUCCESS.
					clientPacket = new MSCHAPV2Packet(challengeId).generateResponse(msChapV2, serverChallenge, parameters);
				} catch (RADIUSException e) {
					error(e.getMessage());
					resultCode = 4;
					return resultCode;
				}
				clientChallenge = clientPacket.getClientChallenge();
				serverChallenge = clientPacket.getServerChallenge();
				ntResponse = clientPacket.getNtResponse();
				currentPacket = clientPacket.getEAPPacket();
				state = State.STATE_CHECK_SUCCESS;
				break;
			case STATE_ACK_RESPONSE:
				// The acknowledgement echoes the identifier of the Success request.
				currentPacket = MSCHAPV2Packet.createAckPacket(challengeId);
				if (receivedPacket != null) {
					receivedPacket.clean();
				}
				state = State.STATE_SUCCESS_RESPONSE;
				break;
			case STATE_FAILURE_RESPONSE:
				// MSCHAPv2 Failure opcode (4)
				currentPacket = receivedPacket.buildPacket(4, null, parameters
						.getEntity());
				state = State.STATE_NO_STATE;
				resultCode = 4;
				break;
			case STATE_NO_STATE:
				// logToDebug already checks the debug flag, so this line logs only when debugging
				// is on.
				logToDebug("STATE_NO_STATE");
				throw new EAPException("EAP-MSCHAPV2: " + "EAP-MSCHAPV2 is in an illegal state: " + getStateName());
			default:
				throw new EAPException("EAP-MSCHAPV2: " + "Unexpected state found while sending data: " + getStateName());
		}
		return resultCode;
	}

	private int receivePacket(EAPPacket packet) throws SocketException, EAPException {
		assert packet != null : "EAPPacket is null";

		// The MSChapV2 helper is created on the first receive and reused for the NT response and
		// the authenticator check.
		if (msChapV2 == null) {
			try {
				msChapV2 = new MSChapV2();
			} catch (RADIUSException e) {
				throw new EAPException(e);
			}
		}
		if (debug) {
			logToDebug("MSCHAPV2Client State for receive is " + getStateName());
		}

		final MSCHAPV2Packet receivedPacket = new MSCHAPV2Packet(packet);

		// A failure packet ends the exchange in any state, before the state-specific parsing
		// below.
		if (receivedPacket.isFailure()) {
			final String logMessage = "EAP-MSCHAPV2: " + "EAP-MSCHAPV2: "
					+ "Received EAP-Failure";
			if (debug) {
				logToDebug(logMessage);
			}
			fail(logMessage);
			state = State.STATE_NO_STATE;
			resultCode = 4;
			return resultCode;
		}

		switch (state) {
			case STATE_CHALLENGE:
				serverChallenge = receivedPacket.getServerChallenge();
				if (serverChallenge == null) {
					error("EAP-MSCHAPV2: " + "Server challenge is empty");
					state = State.STATE_NO_STATE;
					resultCode = 4;
					return resultCode;
				}
				if (debug) {
					logToDebug("Recieved serverChallenge "
							+ (Util.toHexString(serverChallenge))
							+ " length " + serverChallenge.length);
				}
				state = State.STATE_NT_RESPONSE;
				break;

			case STATE_CHECK_SUCCESS:
				if (debug) {
					logToDebug("EAP SReponse received.");
				}
				// The server's authenticator response is checked against values from this client's
				// own NT response round, so ntResponse, clientChallenge and serverChallenge must
				// still hold what was sent.
				byte[] authenticatorResponse = receivedPacket.getAuthenticatorResponse();
				final byte[] password = parameters.getPassword();
				final MSChap.PasswordType passwordType = parameters.getPasswordType();
				final boolean check = msChapV2.CheckAuthenticatorResponse(
						password, passwordType, ntResponse, clientChallenge,
						serverChallenge, parameters.getAuthenticationName(),
						authenticatorResponse);
				if (debug) {
					logToDebug("CHAP Success string is "
							+ (check ? "correct" : "incorrect"));
				}
				if (!check) {
					fail("Authentication failure, responses differ.");
				}
				// A mismatch is recorded as FAIL, but the next send still answers with a Failure
				// response instead of stopping.
				state = check ? State.STATE_ACK_RESPONSE
						: State.STATE_FAILURE_RESPONSE;
				break;


			case STATE_SUCCESS_RESPONSE:
				// Only here and at STATE_COMPLETE can receivePacket return 3, which authenticate
				// then turns into COMPLETE or FAIL.
				if (receivedPacket.isSuccess()) {
					resultCode = 3;
					complete();
				} else {
					final String message = "Expecting success packet, found " + receivedPacket.getTypeName();
					resultCode = 4;
					logToDebug(message);
					error(message);
				}
				state = State.STATE_NO_STATE;
				break;

			case STATE_COMPLETE:
				if (packet.isSuccess()) {
					resultCode = 3;
					complete();
				}
				state = State.STATE_NO_STATE;
				break;

			default:
				final String message = "Unexpected state found while receiving data: " + getStateName();
				error(message);
				logToDebug(message);
				resultCode = 4;
		}
		return resultCode;
	}

	public enum State {
		STATE_NO_STATE, STATE_CHALLENGE, STATE_NT_RESPONSE, STATE_CHECK_SUCCESS, STATE_ACK_RESPONSE, STATE_SUCCESS_RESPONSE, STATE_FAILURE_RESPONSE, STATE_COMPLETE;

		@Override
		public final String toString() {
			return name().replace('_', '-');
		}
	}

	private String getStateName() {
		String result;

		switch (state) {
			case STATE_NO_STATE:
				result = "STATE_NO_STATE";
				break;
			case STATE_NT_RESPONSE:
				result = "STATE_NT_RESPONSE";
				break;
			case STATE_ACK_RESPONSE:
				result = "STATE_ACK_RESPONSE";
				break;
			case STATE_FAILURE_RESPONSE:
				result = "STATE_FAILURE_RESPONSE";
				break;
			case STATE_COMPLETE:
				result = "STATE_COMPLETE";
				break;
			case STATE_CHALLENGE:
				result = "STATE_CHALLENGE";
				break;
			case STATE_CHECK_SUCCESS:
				result = "STATE_CHECK_SUCCESS";
				break;
			case STATE_SUCCESS_RESPONSE:
				result = "STATE_SUCCESS_RESPONSE";
				break;
			default:
				result = "Unknown (" + state + ")";
				break;
		}
		return result;
	}

	private PublicState fail(String message) {
		final PublicState failState = PublicState.FAIL;
		failState.setMessage(message);
		return updateState(failState);
	}

	private PublicState error(String message) {
		final PublicState errorState = PublicState.ERROR;
		errorState.setMessage(message);
		return updateState(errorState);
	}

	private PublicState complete() {
		return updateState(PublicState.COMPLETE);
	}

	/**
	 * The state is stored in the parameters object. authenticate returns
	 * parameters.getPublicState() on code 4, so fail and error must go through here.
	 */
	private PublicState updateState(PublicState state) {
		parameters.setPublicState(state);
		return state;
	}

	/**
	 * debug is set only by the constructor that takes a client, so a handler built with the
	 * no-argument constructor never logs, even after setParameters supplies a client.
	 */
	private void logToDebug(String msg) {
		if (debug) {
			radiusClient.logToDebug("EAP-MSCHAPV2: " + msg);
		}
	}
}
