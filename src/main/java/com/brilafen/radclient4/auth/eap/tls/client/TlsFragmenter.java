package com.brilafen.radclient4.auth.eap.tls.client;

import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.Entity;
import com.brilafen.radclient4.auth.eap.tls.TLSClientParameters;
import com.brilafen.radclient4.auth.eap.tls.TlsPacket;

import java.io.ByteArrayOutputStream;

/**
 * Carries TLS data over EAP-TLS (RFC 5216 section 2.1.5): sends it in fragments no larger than
 * the maximum EAP data size, each but the last answered by the server's acknowledgement, and
 * joins the server's fragments, acknowledging each. An Access-Reject, or any other failure of
 * the exchange, becomes its error.
 */
final class TlsFragmenter {
	private static final int DEFAULT_MAXIMUM = 1024;

	private final RADIUSClient client;
	private final TLSAuthClientParameters parameters;
	private final int maximum;
	private AttributeList reply;
	private String error;

	TlsFragmenter(final RADIUSClient client, final TLSAuthClientParameters parameters) {
		this.client = client;
		this.parameters = parameters;
		final TLSClientParameters tlsParameters = parameters.getTLSParameters();
		this.maximum = tlsParameters == null ? DEFAULT_MAXIMUM : tlsParameters.getMaximumEAPDataSize();
	}

	/**
	 * Starts with the server's first packet, the one that the next receive() returns.
	 */
	final void begin(final AttributeList first) {
		this.reply = first;
		this.error = null;
	}

	/**
	 * Sends TLS data in as many fragments as it needs; the server's answer to the last one is
	 * kept for receive().
	 */
	final TlsMessage send(final byte[] data) {
		final int type = parameters.getEAPType().getType();
		int offset = 0;
		do {
			final int size = Math.min(maximum, data.length - offset);
			final boolean more = offset + size < data.length;
			int flags = more ? TlsPacket.FLAG_MORE : 0;
			if (offset == 0 && more) {
				flags |= TlsPacket.FLAG_LENGTH;
			}
			final byte[] fragment = new byte[size];
			System.arraycopy(data, offset, fragment, 0, size);
			offset += size;
			final TlsMessage message = send(new TlsPacket(EAPPacket.RESPONSE, 0, type, flags, data.length, fragment).toAttributeList());
			if (message.hasError() || !more) {
				return message;
			}
			final TlsPacket answer = packet(reply);
			if (answer == null || answer.getCode() != EAPPacket.REQUEST || answer.getData().length > 0) {
				return fail("Expecting an acknowledgement of a fragment, found " + answer);
			}
		} while (true);
	}

	/**
	 * Sends the attributes as they are and keeps the server's answer for receive().
	 */
	final TlsMessage send(final AttributeList attributes) {
		try {
			reply = parameters.getClientLayer().transaction(parameters, attributes);
		} catch (Exception e) {
			reply = null;
			return fail(e.getMessage());
		}
		final TlsMessage message = new TlsMessage();
		message.setRadiusCode(client.getPacketType());
		return message;
	}

	/**
	 * The server's next message, its fragments joined.
	 */
	final TlsMessage receive() {
		if (error != null) {
			return new TlsMessage(error);
		}
		TlsPacket packet = packet(reply);
		if (packet == null) {
			return new TlsMessage(error);
		}
		final ByteArrayOutputStream joined = new ByteArrayOutputStream();
		joined.write(packet.getData(), 0, packet.getData().length);
		while (packet.isFragment(Entity.Server)) {
			final TlsMessage acknowledged = send(new TlsPacket().createAttributeList(Entity.Client, packet.getType()));
			if (acknowledged.hasError()) {
				return acknowledged;
			}
			packet = packet(reply);
			if (packet == null) {
				return new TlsMessage(error);
			}
			joined.write(packet.getData(), 0, packet.getData().length);
		}
		final TlsMessage message = new TlsMessage(new TlsPacket(packet.getCode(), packet.getPacketIdentifier(), packet.getType(),
				packet.getFlags(), joined.size(), joined.toByteArray()));
		message.setRadiusCode(client.getPacketType());
		return message;
	}

	private TlsPacket packet(final AttributeList list) {
		try {
			return new TlsPacket(list);
		} catch (EAPException e) {
			fail(e.getMessage());
			return null;
		}
	}

	private TlsMessage fail(final String message) {
		error = message == null ? "EAP-TLS exchange failed" : message;
		return new TlsMessage(error);
	}

	final boolean hasError() {
		return error != null;
	}

	final String getError() {
		return error;
	}
}
