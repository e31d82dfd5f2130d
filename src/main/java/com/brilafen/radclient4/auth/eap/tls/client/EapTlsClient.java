/*
 * Runs the client side of an EAP-TLS exchange over RADIUS. A TlsEngine performs the TLS handshake,
 * and a TlsFragmenter carries its records to and from the server inside EAP attributes.
 * setParameters must come first because it builds the fragmenter from the parameters, and
 * setInitialEAPPacket supplies the server's first packet. authenticate then starts a fresh engine
 * and loops: it takes each server message from the fragmenter, feeds its bytes to the engine and
 * sends the engine's output back, ending in a PublicState of COMPLETE, FAIL or ERROR held in a
 * field. encode, decode and handleData pass straight through to that same engine.
 */
package com.brilafen.radclient4.auth.eap.tls.client;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.PacketType;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.eap.Entity;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.TLSClientParameters;
import com.brilafen.radclient4.auth.eap.tls.TlsAlert;
import com.brilafen.radclient4.auth.eap.tls.TlsEngine;
import com.brilafen.radclient4.auth.eap.tls.TlsPacket;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.radutil.ByteInputStream;
import com.brilafen.radclient4.radutil.ByteOutputStream;
import com.brilafen.radclient4.radutil.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

public final class EapTlsClient implements EAPTypeHandler {
	
	public static boolean verbose = false;
	
	/**
	 * Starts as type 13 and is replaced in setParameters by the type taken from the parameters.
	 */
	private EAPType eapType = new EAPType(13);
	
	private boolean debug;
	private int eapPacketIdentifier;
	private int packetType;
	private TlsEngine tlsEngine;
	private TLSAuthClientParameters authParameters;
	private EAPPacket eapPacket;
	private PublicState state;
	private TLSClientParameters tlsParameters;
	private RADIUSClient client;
	/**
	 * Created in setParameters; all sends, receives and error checks in the loop go through it.
	 */
	private TlsFragmenter fragmenter;
	
	public EapTlsClient() {
	}
	
	public EapTlsClient(RADIUSClient client) {
		this.client = client;
		this.debug = client.getDebugIndicator();
	}
	
	@Override
	public final void setParameters(EAPParameters parameters) throws Exception {
		// The cast means only TLSAuthClientParameters are accepted; a client layer must already be
		// set, or the call fails before the fragmenter is built.
		this.authParameters = ((TLSAuthClientParameters)parameters);
		this.eapType = this.authParameters.getEAPType();
		if (this.authParameters.getClientLayer() == null) {
			throw new IllegalArgumentException("Internal error - Missing setClientLayer().");
		}
		this.fragmenter = new TlsFragmenter(this.client, this.authParameters);
		this.tlsParameters = this.authParameters.getTLSParameters();
	}
	
	@Override
	public final void setInitialEAPPacket(EAPPacket newPacket) {
		this.eapPacket = newPacket;
	}
	
	public final EAPType getEAPType() {
		return this.eapType;
	}
	
	public final boolean getDebugIndicator() {
		return this.debug;
	}
	
	@Override
	public final PublicState authenticate() 
			throws EAPException, ClientSendException, SocketException, ClientReceiveException, IOException {
		
		// Reset on each call so that the outcome of an earlier run is not returned.
		this.state = PublicState.CONTINUE;
		
		if (this.authParameters == null) throw new EAPException("EAP-TLS: Client parameters are not set.");
		if (this.client == null) throw new EAPException("EAP-TLS: RADIUSClient is not set.");
		
		// A new engine is built on every call, so each authentication starts a new handshake;
		// encode and decode use whichever engine the last call created.
		this.tlsEngine = new TlsEngine(this.tlsParameters);
		
		try {
			this.tlsEngine.start();
		} catch (IOException e) {
			throw new SocketException(new StringBuilder("EAP-TLS: ").append(e.getMessage()).toString());
		}
		
		// The initial packet must have been set; it is handled as the first server message in the
		// loop.
		return handleResponse(this.eapPacket.toAttributeList());
	}
	
	/**
	 * Each pass handles one server message. On the first pass nextList holds the initial packet;
	 * after that it is null and messages come from the fragmenter. The loop repeats until the
	 * fragmenter records an error or a return path is reached.
	 */
	private PublicState handleResponse(final AttributeList list) throws EAPException, 
	ClientReceiveException, ClientSendException, IOException {
		
		byte[] data = null;
		AttributeList nextList = list;
		
		do {
			boolean stop = false;
			
			if (nextList != null) {
				TlsPacket packet = new TlsPacket(nextList);
				// Only a server Start or fragment is accepted as the first packet. The engine then
				// gets an empty array, so its first output is produced without server input, and
				// nextList is cleared so later passes read from the fragmenter.
				if (packet.isStart(Entity.Server) || packet.isFragment(Entity.Server)) {
					data = new byte[0];
					this.fragmenter.begin(nextList);
					nextList = null;
				} else {
					throw new EAPException(new StringBuilder("Expecting TLS Start, Unexpected TLS Packet: ").append(packet).toString());
				}
			} else {
				TlsMessage message = nextMessage();
				if (message.hasError()) {
					String error = new StringBuilder("TLSClient.tlsAuthenticate: TLSM error: ").append(message.getError()).toString();
					logToDebug(error);
					return setError(error);
				}
				this.eapPacketIdentifier = message.getEAPPacketIdentifier();
				// An EAP-Success inside an Access-Accept (RADIUS packet type 2) ends the exchange
				// even before the handshake is seen as complete.
				if (message.isSuccess() && this.client.getPacketType() == 2) {
					return setSuccess();
				}
				// getData yields bytes only for an unerrored EAP Request and is null otherwise.
				data = message.getData();
			}
			
			TlsAlert serverAlert = this.tlsEngine.getServerAlert();
			TlsAlert clientAlert = this.tlsEngine.getClientAlert();
			// When both are present, the server alert takes precedence over the client alert.
			if (serverAlert != null || clientAlert != null) {
				Entity entity = Entity.Server;
				TlsAlert alert;
				if (serverAlert != null) {
					alert = serverAlert;
				}
				else {
					alert = clientAlert;
					entity = Entity.Client;
				}
				
				logToDebug(alert.toString());
				String from = entity.getName();
			
				logToDebug(new StringBuilder("tlsAuthenticate: ").append(from).append(" TLS Alert: ").
					append(alert.getMessage()).toString());
				
				// Level 2 (fatal) and level 1 (warning) both stop the exchange and close the
				// engine; any other level stops it only when the description is 0.
				if (alert.getLevel() == 2) {
					stop = true;
					logToDebug("Quitting - Alert is fatal.");
					this.tlsEngine.close();
				}
				else if (alert.getLevel() == 1) {
					stop = true;
					logToDebug("Quitting - Alert is a warning.");
					this.tlsEngine.close();
				}
				else {
					logToDebug(alert.toString());
					if (alert.getDescription() == 0) {
						stop = true;
						logToDebug("Quitting - Server closed connection.");
						this.tlsEngine.close();
					}
				}
			}
			
			// Any stopping alert marks the outer authentication as failed before ERROR is
			// returned.
			if (stop == true) {
				this.authParameters.setOuterSuccess(false);
				return setError("TLS Alert received");
			}
			
			ByteInputStream input = new ByteInputStream(data);
			// The engine consumes the server bytes and returns its output stream, which is copied
			// into reply; reply is sent only while the handshake is not yet complete.
			OutputStream output = this.tlsEngine.process(input);
			input.reset();
			
			ByteOutputStream replyStream = new ByteOutputStream(output);
			byte[] reply = replyStream.toByteArray();
			replyStream.reset();
			
			if (this.tlsEngine.isHandshakeComplete()) {
				logToDebug("TLS Connection is complete.");
				// Any type other than 13 ends here. When the parameters report inner success, an
				// EAP-Success built by createSuccess(0) is sent first, and unless the fragmenter
				// records an error the result is COMPLETE.
				if (this.authParameters.getEAPType().getType() != 13) {
					if (this.authParameters.isInnerSuccess()) {
						EAPPacket packet = new EAPPacket();
						AttributeList successList = packet.createSuccess(0);
						processAttributes(successList);
						if (this.fragmenter.hasError()) {
							return setError(this.fragmenter.getError());
						}
					}
					return setSuccess();
				}
				// For type 13 a client TLS packet for the type is sent, and the RADIUS packet type
				// of the reply decides the result: 2 needs an EAP-Success in its attributes, 3 is
				// a failure, and anything else is an error.
				AttributeList resultList = new TlsPacket().createAttributeList(Entity.Client, this.authParameters.getEAPType().getType());
				processAttributes(resultList);
				if (this.fragmenter.hasError()) {
					return setError(this.fragmenter.getError());
				}
				this.packetType = this.client.getPacketType();
				this.client.getAttributes();
				if (this.packetType == 2) {
					if (this.debug) {
						logToDebug("Access-Accept received");
						logToDebug(new StringBuilder().append(this.client.getAttributes()).toString());
					}
					EAPPacket ePacket = new EAPPacket(this.client.getAttributes());
					if (ePacket.isSuccess()) {
						return setSuccess();
					} 
					return setFailure("EAP-Success is missing.");
				} else if (this.packetType == 3) {
					return setFailure("Access-Reject received.");
				} 
				String error = new StringBuilder("Error received, packet type ").append(PacketType.getName(this.packetType)).toString();
				if (this.debug) logToDebug(error);
				return setError(error);
			}
			// The engine's handshake output goes to the server. A fragmenter error here either
			// throws or, for an Access-Reject, ends the loop through its condition.
			processFragment(reply);
		} while (!this.fragmenter.hasError());
		
		return setError(this.fragmenter.getError());
	}
	
	public final TlsEngine getTlsEngine() {
		return this.tlsEngine;
	}
	
	public final byte[] getSecret() {
		return this.client.getSecret();
	}
	
	public final byte[] getAuthenticator() {
		return this.client.getAuthenticator();
	}
	
	public final AttributeList getAttributes() {
		return this.client.getAttributes();
	}
	
	public final RADIUSClient getClient() {
		return this.client;
	}
	
	/**
	 * Errors whose text contains Access-Reject are returned instead of thrown, so the caller must
	 * check the fragmenter; every other fragmenter error becomes an EAPException.
	 */
	public final TlsMessage processFragment(byte[] data) throws EAPException, ClientReceiveException {
		TlsMessage tlsMessage = this.fragmenter.send(data);
		if (this.fragmenter.hasError()) {
			String error = this.fragmenter.getError();
			if (error.indexOf("Access-Reject") >= 0) {
				return tlsMessage;
			}
			throw new EAPException(new StringBuilder("Fragmentation error: ").append(this.fragmenter.getError()).toString());
		}
		return tlsMessage;
	}
	
	/**
	 * Same error handling as processFragment, but sends a prepared attribute list instead of raw
	 * TLS bytes.
	 */
	public final TlsMessage processAttributes(final AttributeList attributes) throws EAPException, ClientReceiveException {
		TlsMessage tlsMessage = this.fragmenter.send(attributes);
		if (this.fragmenter.hasError()) {
			String error = this.fragmenter.getError();
			if (error.indexOf("Access-Reject") >= 0) {
				return tlsMessage;
			}
			throw new EAPException(new StringBuilder("Fragmentation error: ").append(this.fragmenter.getError()).toString());
		}
		return tlsMessage;
	}
	
	/**
	 * The received identifier is recorded both here and in the shared parameters before the
	 * message is returned.
	 */
	public final TlsMessage nextMessage() throws EAPException, ClientReceiveException, ClientSendException {
		TlsMessage message = this.fragmenter.receive();
		assert message != null: "TSLMessage is "  + message;
		this.eapPacketIdentifier = message.getEAPPacketIdentifier();
		this.authParameters.setEAPPacketIdentifier(this.eapPacketIdentifier);
		return message;
	}
	
	/**
	 * Needs the engine created by authenticate; the hex dump is built only when the client's debug
	 * flag is set.
	 */
	public final byte[] encode(final byte[] input) throws IOException {
		if (this.client.getDebugIndicator())
			logToDebug(new StringBuilder("Encoding plain text: ").append(input.length).append("\n").
					append(Util.dump(input)).toString());
		return this.tlsEngine.encode(input);
	}
	
	public final byte[] decode(final byte[] input) throws IOException {
		// Null input is rejected before it reaches the engine.
		if (input == null) {
			throw new IOException("EAP-TLS: No data to decode.");
		}
			
		byte[] decoded = this.tlsEngine.decode(input);
		if (this.client.getDebugIndicator()) 
			logToDebug(new StringBuilder("Decoded plain text: ").append(decoded.length).append("\n").
					append(Util.dump(decoded)).toString());
		
		return decoded;
	}
	
	public final byte[] handleData(final byte[] label, final int n) {
		return this.tlsEngine.handleData(label, n);
	}
	
	/**
	 * FAIL is used for an Access-Reject or a missing EAP-Success, and ERROR for alerts, fragmenter
	 * errors and unexpected packet types; both store the message on the returned state object.
	 */
	private PublicState setFailure(final String message) {
		this.state = PublicState.FAIL;
		this.state.setMessage(message);
		return this.state;
	}
	
	private PublicState setError(final String error) {
		this.state = PublicState.ERROR;
		this.state.setMessage(error);
		return this.state;
	}
	
	private PublicState setSuccess() {
		return this.state = PublicState.COMPLETE;
	}
	
	/**
	 * Messages get an EAP-TLS prefix and are dropped when the client's debug flag is off.
	 */
	public final void logToDebug(final String message) {
		if (this.client.getDebugIndicator())
			this.client.logToDebug(new StringBuilder("EAP-TLS: ").append(message).toString());
	}
}
