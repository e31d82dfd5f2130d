/*
 * Runs one EAP-MD5 challenge/response round for a RADIUS client and reports the outcome as a
 * PublicState. Call setParameters first, to supply the client layer, the credentials and a RADIUS
 * client when none was given, and call setInitialEAPPacket before authenticate. authenticate reads
 * the 16-byte challenge from the initial packet and then calls prepareSend. prepareSend hashes the
 * identifier, password and challenge, sends a single response through ClientLayer.transaction, and
 * maps the reply to COMPLETE or FAIL. Errors found along the way end as ERROR with a message,
 * which is kept in publicState.
 */
package com.brilafen.radclient4.auth.eap.md5.client;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.ClientLayer;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.DigestProvider;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.radutil.Util;

import java.net.SocketException;
import java.security.MessageDigest;

public final class EAPMD5Client implements EAPTypeHandler {
	private ClientLayer clientLayer;
	private RADIUSClient radiusClient;
	private EAPPacket currentPacket;
	private PublicState publicState;
	private MD5ClientParameters md5Parameters;
	private EAPPacket initialPacket;

	public EAPMD5Client(RADIUSClient client) throws EAPException {
		// The returned digest is not kept; prepareSend gets its own instance from the provider for
		// each response.
		DigestProvider.getMD5Digest();
        this.radiusClient = client;
    }

	public EAPMD5Client() {
		DigestProvider.getMD5Digest();
	}

	@Override
	public final void setInitialEAPPacket(EAPPacket initialEAPPacket) {
		this.initialPacket = initialEAPPacket;
	}

	public static EAPType getEAPType() {
		return EAPType.TYPE.MD5.getType();
	}

	@Override
	public final void setParameters(EAPParameters eapParameters) {
		md5Parameters = (MD5ClientParameters) eapParameters;
		this.clientLayer = md5Parameters.getClientLayer();
		// A handler built without a client uses the layer's.
		if (radiusClient == null) {
			radiusClient = clientLayer.getRadiusClient();
		}
	}

	@Override
	public final PublicState authenticate() throws SocketException, ClientSendException, ClientReceiveException, EAPException {
		// Reset to CONTINUE at the start of each call. getMD5Challenge may switch it to ERROR, and
		// the switch below only sends a response while the state is still CONTINUE.
		publicState = PublicState.CONTINUE;

		if (initialPacket == null) {
			return error("Missing initial EAP packet from Client Layer");
		}

		currentPacket = initialPacket;

		// A null result means getMD5Challenge has already set ERROR, so nothing is sent and the
		// switch returns that state.
		final byte[] md5Challenge = getMD5Challenge(currentPacket);
		if (md5Challenge != null) {
			final String challengeLogString = "MD5 challenge" + md5Challenge.length + " " + Util.toHexString(md5Challenge);
			if(radiusClient.getDebugIndicator())
				radiusClient.logToDebug("EAPMD5Client: " + challengeLogString);
		}

		switch (publicState) {
			case CONTINUE:
				return prepareSend(md5Challenge);
			default:
				return publicState;
		}
	}

	/**
	 * Extracts the 16 byte challenge from the received packet, or sets the error state and returns null.
	 */
	private byte[] getMD5Challenge(EAPPacket eapPacket) {
		final byte[] data = eapPacket.getData();
		// The first data byte is the value-size field. For data [16, c0..c15, name...] the
		// challenge is c0..c15 at offsets 1 to 16, and any trailing name bytes are ignored.
		final int challengeLength = data[0] & 0xff;
		if (challengeLength != 16) {
			publicState = PublicState.ERROR;
			publicState.setMessage("EAP-MD5: Challenge length is " + challengeLength + ", expecting 16");
			return null;
		}
		final byte[] challenge = new byte[16];
		System.arraycopy(data, 1, challenge, 0, 16);
		return challenge;
	}

	private PublicState prepareSend(byte[] challenge) throws SocketException, ClientSendException, ClientReceiveException, EAPException {
		// Save reference to received packet
		final EAPPacket receivedPacket = currentPacket;
		// The request identifier is used twice: it is hashed into the response value and it is
		// also the identifier of the response packet.
		final int challengeId = receivedPacket.getPacketIdentifier();
		final byte[] password = md5Parameters.getPassword();
		final byte[] authenticationName = md5Parameters.getAuthenticationName();

		// The response value is the MD5 hash of "Challenge ID" + "Password" + "Challenge"
		final byte[] challengeId_array = new byte[1];
		challengeId_array[0] = (byte) challengeId;
		// Hash input order is identifier byte, then password, then challenge. For identifier 5 the
		// single byte 0x05 goes in first.
		final MessageDigest md = DigestProvider.getMD5Digest();
		md.update(challengeId_array);
		md.update(password);
		md.update(challenge);
		final byte[] digestBytes = md.digest();

		// Response data: value size, MD5 hash of the challenge, authentication name
		final int nameLength = authenticationName == null ? 0 : authenticationName.length;
		final byte[] eapChallengeResponseData = new byte[nameLength + 17];
		eapChallengeResponseData[0] = 16;
		System.arraycopy(digestBytes, 0, eapChallengeResponseData, 1, 16); // 16 bytes long md5 digest
		if (nameLength > 0) {
			System.arraycopy(authenticationName, 0, eapChallengeResponseData, 17, nameLength);
		}

		// EAP Response (code 2) of type MD5-Challenge (4)
		currentPacket = new EAPPacket(EAPPacket.RESPONSE, challengeId, 4, eapChallengeResponseData);

		final AttributeList attributeList = currentPacket.toAttributeList();
		AttributeList responseList;
		try {
			// Any exception raised by the transaction becomes an ERROR state with the exception
			// text and is not rethrown.
			responseList = clientLayer.transaction(md5Parameters, attributeList);
		} catch (Exception e) {
			return error("Exception: " + e);
		}

		final EAPPacket responsePacket = new EAPPacket(responseList);
		ClientLayer.verifyPacket(responsePacket, md5Parameters);
		// Only EAP Success completes. Any other reply that passes the check ends as FAIL.
		if (responsePacket.isSuccess()) {
			return PublicState.COMPLETE;
		}
		String message = "Unexpected EAP type returned: " + responsePacket.getTypeName();
		publicState = PublicState.FAIL;
		publicState.setMessage(message);
		return publicState;
	}

	/**
	 * The message is set on the ERROR state, which is stored in publicState so that authenticate's
	 * switch sees it and returns it.
	 */
	private PublicState error(String message) {
		publicState = PublicState.ERROR;
		publicState.setMessage(message);
		return publicState;
	}
}
