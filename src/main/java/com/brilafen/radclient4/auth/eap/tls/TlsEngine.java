package com.brilafen.radclient4.auth.eap.tls;

import com.brilafen.radclient4.radutil.ByteInputStream;
import com.brilafen.radclient4.radutil.ByteOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.TlsAlertException;
import unnamed.TlsClient;

/**
 * The TLS 1.0 client as the EAP methods use it: it trades whole flights of records with the
 * server, turns protocol failures into alerts that the caller reads, and afterwards protects
 * application data and derives keying material.
 */
public final class TlsEngine {
	
	private final TLSClientParameters parameters;
	private TlsClient client;
	private TlsAlert clientAlert;
	
	/**
	 * @param parameters the client key and certificate handler; null means neither
	 */
	public TlsEngine(final TLSClientParameters parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Begins a new handshake; the next {@link #process} call produces the ClientHello.
	 */
	public void start() throws IOException {
		if (this.parameters == null) {
			this.client = new TlsClient(null, null, null);
		} else {
			this.client = new TlsClient(this.parameters.getCertificateChain(), this.parameters.getPrivateKey(),
					this.parameters.getCertificateHandler());
		}
		this.clientAlert = null;
	}
	
	/**
	 * Feeds the server's records, joined (empty on the first call), and returns a stream holding
	 * the client's next flight. When the client fails the handshake, the stream holds its alert
	 * record and {@link #getClientAlert} tells it; an alert from the server is kept for
	 * {@link #getServerAlert}. After either, nothing more is produced.
	 */
	public OutputStream process(final ByteInputStream input) throws IOException {
		if (this.client == null) {
			start();
		}
		final ByteOutputStream output = new ByteOutputStream();
		if (this.clientAlert != null || this.client.getServerAlert() != null) {
			return output;
		}
		try {
			output.writeBytes(this.client.next(input.readAllBytes()));
		} catch (final TlsAlertException e) {
			if (this.client.getServerAlert() == null) {
				this.clientAlert = new TlsAlert(e.getLevel(), e.getDescription(), e.getMessage());
				output.writeBytes(this.client.alertRecord(e.getLevel(), e.getDescription()));
			}
		}
		return output;
	}
	
	public boolean isHandshakeComplete() {
		return this.client != null && this.client.isHandshakeComplete();
	}
	
	/**
	 * The alert the server sent, or null.
	 */
	public TlsAlert getServerAlert() {
		return (this.client == null) ? null : this.client.getServerAlert();
	}
	
	/**
	 * The alert the client raised, or null.
	 */
	public TlsAlert getClientAlert() {
		return this.clientAlert;
	}
	
	/**
	 * Wipes the session's secrets.
	 */
	public void close() {
		if (this.client != null) {
			this.client.close();
		}
	}
	
	/**
	 * Application data records carrying plain; the handshake must be complete.
	 */
	public byte[] encode(final byte[] plain) throws IOException {
		return this.client.encode(plain);
	}
	
	/**
	 * The plaintext of whole application data records. A fatal alert among them, or records that
	 * fail to decrypt, give an IOException, and the alert is kept as the server's or client's.
	 */
	public byte[] decode(final byte[] records) throws IOException {
		final byte[] plain;
		try {
			plain = this.client.decode(records);
		} catch (final TlsAlertException e) {
			this.clientAlert = new TlsAlert(e.getLevel(), e.getDescription(), e.getMessage());
			throw e;
		}
		final TlsAlert alert = this.client.getServerAlert();
		if (alert != null && alert.getLevel() == 2) {
			throw new IOException(alert.getMessage());
		}
		return plain;
	}
	
	/**
	 * PRF(master_secret, label, client_random + server_random), n bytes; the handshake must be
	 * complete.
	 */
	public byte[] prf(final byte[] label, final int n) {
		return this.client.prf(label, n);
	}
	
	/**
	 * The same as {@link #prf}: keying material and challenges for EAP-TTLS (RFC 5281).
	 */
	public byte[] handleData(final byte[] label, final int n) {
		return prf(label, n);
	}
}
