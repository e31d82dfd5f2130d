/*
 * Carries the outcome of one receive from the fragmenter: either an EAP/TLS packet with its EAP
 * code and identifier, or only an error message. An eapCode of 0 means no code is known. getCode
 * prefers the packet's code, then eapCode, then FAILURE. hasData allows data only for an unerrored
 * packet whose code is REQUEST, and setting RADIUS code 3 turns the message into an error.
 */
package com.brilafen.radclient4.auth.eap.tls.client;

import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.tls.TlsPacket;

public final class TlsMessage {
	
	private TlsPacket packet;
	private boolean errored = false;
	private String errorMessage;
	private int radiusCode;
	/**
	 * 0 means unset; isSuccess and isFailure assert that it was filled unless the message is an
	 * error.
	 */
	private int eapCode = 0;
	private int eapPacketIdentifier;
	
	protected TlsMessage() {
	}
	
	protected TlsMessage(final TlsPacket packet) {
		this.packet = packet;
		this.eapPacketIdentifier = this.packet.getPacketIdentifier();
		this.packet.getType();
		this.eapCode = this.packet.getCode();
	}
	
	protected TlsMessage(final String error) {
		withError(error);
	}
	
	public final void setEapCode(int code) {
		this.eapCode = code;
	}
	
	public final boolean isSuccess() {
		assert this.errored || this.eapCode != 0 : "EAP code is " + this.eapCode;
		if (this.eapCode == EAPPacket.SUCCESS) {
			return true;
		}
		return false;
	}
	
	public final boolean isFailure() {
		assert this.errored || this.eapCode != 0 : "EAP code is " + this.eapCode;
		if (this.eapCode == EAPPacket.FAILURE) {
			return true;
		}
		return false;
	}
	
	/**
	 * The packet's code wins over eapCode, so setEapCode does not change this result when a packet
	 * is present; without a packet, an unset code reads as FAILURE.
	 */
	public final int getCode() {
		if (this.packet != null) {
			return this.packet.getCode();
		}
		if (this.eapCode == 0) {
			return EAPPacket.FAILURE;
		}
		return this.eapCode;
	}
	
	protected final void setEAPPacketIdentifier(final int identifier) {
		this.eapPacketIdentifier = identifier;
	}
	
	public final int getEAPPacketIdentifier() {
		return this.eapPacketIdentifier;
	}
	
	/**
	 * Code 3 is treated as Access-Reject and marks the message as errored, which also hides its
	 * data.
	 */
	public final void setRadiusCode(final int code) {
		this.radiusCode = code;
		if (this.radiusCode == 3) {
			withError("Received Access-Reject.");
		}
	}
	
	public final int getRadiusCode() {
		return this.radiusCode;
	}
	
	public final byte[] getData() {
		if (!hasData()) {
			return null;
		}
		return this.packet.getData();
	}
	
	public final boolean hasData() {
		if (this.errored || this.packet == null) {
			return false;
		}
		if (getCode() == EAPPacket.REQUEST) {
			return true;
		}
		return false;
	}
	
	public final boolean hasError() {
		return this.errored;
	}
	
	public final String getError() {
		return this.errorMessage;
	}
	
	/**
	 * Returns this so a message can be created and flagged in one expression.
	 */
	public final TlsMessage withError(final String error) {
		this.errored = true;
		this.errorMessage = error;
		return this;
	}
	
	@Override
	public final String toString() {
		String message = "";
		if (this.errored) {
			message = new StringBuilder(String.valueOf(message)).append("Error: ").append(this.errorMessage).toString();
		} else {
			if (hasData()) {
				message = new StringBuilder(String.valueOf(message)).append("\nTLS data: ").
						append(getData().length).toString();
			}
			if (getCode() != 0) {
				message = String.valueOf(message) + "\nEAP code " + EAPPacket.getCodeName(getCode());
			}
		}
		// The identifier is appended in every case, including error messages.
		return String.valueOf(message) + "\nPacketIdentifier " + this.eapPacketIdentifier;
	}
}
