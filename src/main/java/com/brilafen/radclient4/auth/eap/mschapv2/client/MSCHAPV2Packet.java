/*
 * Reads and builds the MSCHAPv2 data carried in EAP type 26. The EAPPacket constructor decodes an
 * incoming packet by opcode: the server challenge and name for Challenge, the authenticator
 * response for Success, and raw bytes for Response and Failure. The int constructor starts an
 * outgoing packet, which generateResponse fills with a new client challenge and NT response and
 * wraps in eapPacket. createAckPacket builds the one-byte Success acknowledgement. The getters
 * pass fields through Util.copy, and clean wipes the byte arrays and the wrapped packet.
 */
package com.brilafen.radclient4.auth.eap.mschapv2.client;

import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.Entity;
import com.brilafen.radclient4.auth.mschap.MSChapV2;
import com.brilafen.radclient4.radutil.Util;

import unnamed.EAPTypePacket;

/**
 * EAP-MSCHAPv2 packet as handled by the client.
 */
public final class MSCHAPV2Packet extends EAPTypePacket {
	private static final int MSCHAP = 26;
	private byte[] clientChallenge;
	private byte[] serverChallenge;
	private byte[] ntResponse;
	private byte[] authenticatorResponse;
	private byte[] name;
	private byte[] responsePayload;
	private byte[] retryData;
	private int opcode;
	private EAPPacket eapPacket;

	public MSCHAPV2Packet(EAPPacket eapPacket) throws EAPException {
		super(eapPacket.getCode(), eapPacket.getPacketIdentifier(), eapPacket.getType(), eapPacket.getData());

		final int eapType = eapPacket.getType();
		if (eapType == MSCHAP) {
			final byte[] localMsChapPacket = eapPacket.getPayloadData();
			try {
				// EAP Success and Failure carry no MSCHAPv2 data, so parsing stops here and the
				// fields stay null.
				if (isSuccess() || isFailure()) {
					return;
				}

				// The payload starts with the EAP type byte. Byte 1 is the opcode and bytes 3 to 4
				// hold the length.
				if ((localMsChapPacket[0] & 0xFF) != eapType) {
					return;
				}

				if (localMsChapPacket.length <= 0) {
					throw new EAPException("Format error - packet too small.");
				}

				opcode = localMsChapPacket[1] & 0xFF;

				switch (opcode) {
					case 7: // Change-Password
						throw new EAPException("Unexpected Change password request - not supported.");
					default:
						break;
				}

				// The length is big-endian, so bytes 0x00 0x2E give 46. It is counted from the
				// opcode at offset 1, which is why Response and Failure copy length bytes starting
				// there.
				final int length = (localMsChapPacket[3] << 8) | (localMsChapPacket[4] & 0xFF);
				if (localMsChapPacket.length < length) {
					throw new EAPException("Format error - data length wrong size. Expecting " + length + ", found " + localMsChapPacket.length);
				}

				switch (opcode) {
					case 1: // Challenge
						final int challengeLength = localMsChapPacket[5] & 0xFF;
						if (challengeLength > length) {
							throw new EAPException("Challenge length is incorrect.");
						}
						serverChallenge = new byte[challengeLength];
						System.arraycopy(localMsChapPacket, 6, serverChallenge, 0, challengeLength);

						final int nameOffset = 6 + challengeLength;
						// Worked case: length 46 with a 16-byte challenge gives nameOffset 22 and
						// nameSize 25, which copies bytes 22 to 46, the last byte covered by the
						// length.
						final int nameSize = length - nameOffset + 1;
						name = new byte[nameSize];
						System.arraycopy(localMsChapPacket, nameOffset, name, 0, nameSize);
						break;

					case 2: // Response
						responsePayload = new byte[length];
						try {
							System.arraycopy(localMsChapPacket, 1, responsePayload, 0, length);
						} catch (ArrayIndexOutOfBoundsException e) {
							throw new EAPException("Response string is incorrect ");
						}
						break;

					case 3: // Success
						// The authenticator response starts at offset 5, after the type, opcode,
						// identifier and two length bytes.
						if (length >= MSChapV2.SRESPONSE_LENGTH) {
							authenticatorResponse = new byte[MSChapV2.SRESPONSE_LENGTH];
							try {
								System.arraycopy(localMsChapPacket, 5, authenticatorResponse, 0, MSChapV2.SRESPONSE_LENGTH);
							} catch (ArrayIndexOutOfBoundsException e) {
								throw new EAPException("MSCHAPV2 Success string is incorrect.");
							}
						} else {
							throw new EAPException("EAP-MSCHAPV2: success response string is too short.");
						}
						break;

					case 4: // Failure
						if (localMsChapPacket.length > 2) {
							retryData = new byte[length];
							System.arraycopy(localMsChapPacket, 1, retryData, 0, length);
						}
						break;

					default:
						throw new EAPException("Packet format error: Unknown opcode " + opcode);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new EAPException("Malformed MSCHAPV2 packet: " + e.getMessage());
			}
		}
	}

	public MSCHAPV2Packet(int packetId) {
		super(packetId);
	}

	public static EAPPacket createAckPacket(final int identifier) {
		final byte[] data = new byte[1];
		// Success opcode
		data[0] = 3;
		// The acknowledgement is an EAP Response of type 26 whose only data byte is the Success
		// opcode.
		return new EAPPacket(EAPPacket.RESPONSE, identifier, MSCHAP, data);
	}

	public final byte[] getClientChallenge() {
		return Util.copy(clientChallenge);
	}

	public final byte[] getServerChallenge() {
		return Util.copy(serverChallenge);
	}

	public final byte[] getNtResponse() {
		return Util.copy(ntResponse);
	}

	public final byte[] getAuthenticatorResponse() {
		return Util.copy(authenticatorResponse);
	}

	public final byte[] getName() {
		return Util.copy(name);
	}

	public final EAPPacket getEAPPacket() {
		return eapPacket;
	}

	public final MSCHAPV2Packet generateResponse(MSChapV2 chapV2, byte[] challenge, EAPClientParameters parameters) throws RADIUSException {
		serverChallenge = challenge;
		clientChallenge = MSChapV2.createChallenge();
		final byte[] userName = parameters.getAuthenticationName();

		try {
			ntResponse = chapV2.GenerateNTResponse(serverChallenge,
					clientChallenge, userName, parameters.getPassword(), parameters
							.getPasswordType());
		} catch (RADIUSException e) {
			throw e;
		}

		// Layout: byte 0 is the value size 49, the client challenge starts at 1, the 24-byte NT
		// response fills 25 to 48, byte 49 stays zero, and the name starts at 50. A 4-byte name
		// gives a 54-byte array.
		responsePayload = new byte[(49 + userName.length) + 1];

		// Value size
		responsePayload[0] = 49;
		System.arraycopy(clientChallenge, 0, responsePayload, 1,
				MSChapV2.CHALLENGE_LENGTH);
		System.arraycopy(ntResponse, 0, responsePayload, 25, 24);
		System.arraycopy(userName, 0, responsePayload, 50, userName.length);

		// Response opcode (2)
		eapPacket = buildPacket(2, responsePayload, Entity.Client);

		return this;
	}

	@Override
	public final String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("ClientPacket@").append(
				Integer.toHexString(hashCode())).append("\n");
		if (clientChallenge != null) {
			stringBuilder.append("\tClient Challenge: ").append(
					Util.toHexString(clientChallenge)
			).append("\n");
		}
		if (serverChallenge != null) {
			stringBuilder.append("\tServer Challenge: ").append(
					Util.toHexString(serverChallenge)
			).append("\n");
		}
		if (eapPacket != null) {
			stringBuilder.append("\tServer Challenge:EAP packet\n\t").append(
					eapPacket
			).append("\n");
		}
		return stringBuilder.toString();
	}

	@Override
	public final void clean() {
		// Byte arrays are wiped through Util.clean and opcode is reset, so values read after clean
		// are not the parsed ones.
		super.clean();
		Util.clean(clientChallenge);
		Util.clean(serverChallenge);
		Util.clean(ntResponse);
		Util.clean(responsePayload);
		Util.clean(authenticatorResponse);
		Util.clean(retryData);
		opcode = 0;

		if (eapPacket != null) {
			eapPacket.clean();
		}
	}
}
