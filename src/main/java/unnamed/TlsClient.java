package unnamed;

import com.brilafen.radclient4.auth.eap.tls.CertificateCallbackInfo;
import com.brilafen.radclient4.auth.eap.tls.ContentType;
import com.brilafen.radclient4.auth.eap.tls.ServerCertificateHandler;
import com.brilafen.radclient4.auth.eap.tls.TlsAlert;
import com.brilafen.radclient4.radutil.HandshakeType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * The client side of a full TLS 1.0 handshake with RSA key exchange and
 * TLS_RSA_WITH_AES_128_CBC_SHA, driven one flight at a time: each call of {@link #next} takes the
 * server's records and returns the client's. Afterwards it protects application data and derives
 * keying material from the master secret.
 */
public final class TlsClient {

    private static final int TLS_RSA_WITH_AES_128_CBC_SHA = 0x002F;
    private static final int[] SERVER_HELLO_FLIGHT = {HandshakeType.HELLO_REQUEST, HandshakeType.SERVER_HELLO,
        HandshakeType.CERTIFICATE, HandshakeType.CERTIFICATE_REQUEST, HandshakeType.SERVER_HELLO_DONE};
    private static final SecureRandom RANDOM = new SecureRandom();

    private enum State { START, HELLO_SENT, FINISHED_SENT, COMPLETE, CLOSED }

    private final X509Certificate[] clientChain;
    private final PrivateKey clientKey;
    private final ServerCertificateHandler certificateHandler;
    private final HandshakeHash hash = new HandshakeHash();
    private final TlsClientInputStream input;
    private final TlsRecordOutputStream output = new TlsRecordOutputStream();

    private State state = State.START;
    private byte[] clientRandom;
    private byte[] serverRandom;
    private X509Certificate[] serverCertificates;
    private boolean certificateRequested;
    private boolean rsaSignRequested;
    private boolean helloDone;
    private SecurityParameters parameters;
    private RecordCipher writeCipher;
    private boolean encrypting;
    private TlsAlert serverAlert;

    /**
     * @param clientChain the client's certificate chain, or null for none
     * @param clientKey the RSA private key of the chain's first certificate, or null
     * @param certificateHandler is given the server's chain, or null
     */
    public TlsClient(final X509Certificate[] clientChain, final PrivateKey clientKey,
            final ServerCertificateHandler certificateHandler) {
        this.clientChain = clientChain;
        this.clientKey = clientKey;
        this.certificateHandler = certificateHandler;
        input = new TlsClientInputStream(this, hash);
        output.setHandshakeHash(hash);
    }

    /**
     * Takes the server's next flight (nothing at the start) and returns the client's: the
     * ClientHello, then the key exchange through Finished; after the server's Finished, nothing.
     * A server alert stops the handshake and is kept for {@link #getServerAlert}.
     * @throws TlsAlertException when the client must end the handshake with that alert
     */
    public byte[] next(final byte[] received) throws IOException {
        final ByteOutputBuffer out = new ByteOutputBuffer();
        output.setOutputStream(out);
        input.setInputStream(new ByteInputBuffer(received));
        if (serverAlert == null) {
            switch (state) {
            case START:
                sendClientHello();
                state = State.HELLO_SENT;
                break;
            case HELLO_SENT:
                input.readHandshakes(SERVER_HELLO_FLIGHT);
                if (serverAlert == null) {
                    if (!helloDone) {
                        throw new TlsAlertException("Server flight ended before ServerHelloDone", 2, 10);
                    }
                    sendClientFlight();
                    state = State.FINISHED_SENT;
                }
                break;
            case FINISHED_SENT:
                input.readFinished();
                state = State.COMPLETE;
                break;
            default:
                break;
            }
        }
        final byte[] flight = out.toByteArray();
        out.reset();
        return flight;
    }

    public boolean isHandshakeComplete() {
        return state == State.COMPLETE;
    }

    /**
     * The alert the server sent, or null.
     */
    public TlsAlert getServerAlert() {
        return serverAlert;
    }

    /**
     * The alert record for the client to send, encrypted once the client has changed cipher spec.
     */
    public byte[] alertRecord(final int level, final int description) throws IOException {
        final TlsRecord record = new TlsRecord();
        record.setType(ContentType.ALERT);
        record.setData(new byte[] {(byte) level, (byte) description});
        if (encrypting) {
            writeCipher.encrypt(record);
        }
        return ByteUtil.concat(record.getHeader(), record.getData());
    }

    /**
     * Application data records carrying plain, split at the 16384-byte record limit.
     */
    public byte[] encode(final byte[] plain) throws IOException {
        requireComplete();
        return output.encode(plain);
    }

    /**
     * The plaintext of whole application data records; an alert among them is recorded, not
     * returned.
     */
    public byte[] decode(final byte[] records) throws IOException {
        requireComplete();
        return input.decodeApplicationData(records);
    }

    /**
     * PRF(master_secret, label, client_random + server_random), length bytes (RFC 5281 keying
     * material and challenges, RFC 5705 exporter without context).
     */
    public byte[] prf(final byte[] label, final int length) {
        if (state != State.COMPLETE) {
            throw new IllegalStateException("TLS handshake is not complete");
        }
        return parameters.prf(label, length);
    }

    /**
     * Wipes the master secret; the connection can no longer be used.
     */
    public void close() {
        if (parameters != null) {
            parameters.clean();
        }
        parameters = null;
        state = State.CLOSED;
    }

    void alertReceived(final int level, final int description) {
        serverAlert = new TlsAlert(level, description, "Alert from the server: "
                + TlsAlert.getName(description) + " (" + description + ")");
    }

    /**
     * One server handshake message; expected is the type this point of the flight allows.
     */
    void handshakeReceived(final HandshakeReader reader, final int expected) throws IOException {
        final int type = reader.getType();
        if (type != expected) {
            throw new TlsAlertException("Unexpected handshake message " + HandshakeType.getName(type)
                    + ", expecting " + HandshakeType.getName(expected), 2, 10);
        }
        if (type == HandshakeType.HELLO_REQUEST) {
            return; // not part of the handshake hash, and ignored during a handshake
        }
        hash.update(reader.getMessage());
        switch (type) {
        case HandshakeType.SERVER_HELLO:
            readServerHello(reader);
            break;
        case HandshakeType.CERTIFICATE:
            readCertificates(reader);
            break;
        case HandshakeType.CERTIFICATE_REQUEST:
            certificateRequested = true;
            for (final byte certificateType : reader.readBytes(reader.readInt(1))) {
                rsaSignRequested |= certificateType == 1;
            }
            break;
        default: // server_hello_done
            if (reader.remaining() != 0) {
                throw new TlsAlertException("ServerHelloDone is not empty", 2, 50);
            }
            helloDone = true;
            break;
        }
    }

    private void readServerHello(final HandshakeReader reader) throws TlsAlertException {
        final int version = reader.readInt(2);
        if (version != 0x0301) {
            throw new TlsAlertException("Server chose version " + Integer.toHexString(version), 2, 70);
        }
        serverRandom = reader.readBytes(32);
        final int sessionIdLength = reader.readInt(1);
        if (sessionIdLength > 32) {
            throw new TlsAlertException("Session id too long", 2, 47);
        }
        reader.readBytes(sessionIdLength);
        final int suite = reader.readInt(2);
        if (suite != TLS_RSA_WITH_AES_128_CBC_SHA) {
            throw new TlsAlertException("Server chose cipher suite " + Integer.toHexString(suite), 2, 47);
        }
        if (reader.readInt(1) != 0) {
            throw new TlsAlertException("Server chose compression", 2, 47);
        }
        // Extensions, if any, are ignored: none were offered.
    }

    private void readCertificates(final HandshakeReader reader) throws TlsAlertException {
        if (reader.readInt(3) != reader.remaining()) {
            throw new TlsAlertException("Bad certificate list length", 2, 50);
        }
        final List<X509Certificate> certificates = new ArrayList<>();
        try {
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");
            while (reader.remaining() > 0) {
                final byte[] der = reader.readBytes(reader.readInt(3));
                certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (final GeneralSecurityException e) {
            throw new TlsAlertException("Bad server certificate: " + e.getMessage(), 2, 42);
        }
        if (certificates.isEmpty()) {
            throw new TlsAlertException("Server sent no certificate", 2, 42);
        }
        serverCertificates = certificates.toArray(new X509Certificate[0]);
    }

    private void sendClientHello() throws IOException {
        clientRandom = new byte[32];
        RANDOM.nextBytes(clientRandom);
        System.arraycopy(ByteUtil.intToBytes((int) (System.currentTimeMillis() / 1000), 4), 0, clientRandom, 0, 4);
        output.sendHandshake(HandshakeType.CLIENT_HELLO, ByteUtil.concat(ProtocolVersion.versionBytes, clientRandom,
                new byte[] {0}, // no session id
                ByteUtil.intToBytes(2, 2), ByteUtil.intToBytes(TLS_RSA_WITH_AES_128_CBC_SHA, 2),
                new byte[] {1, 0})); // null compression only
    }

    /**
     * Certificate (when asked for), ClientKeyExchange, CertificateVerify (when a key was sent),
     * ChangeCipherSpec and Finished.
     */
    private void sendClientFlight() throws IOException {
        if (certificateHandler != null) {
            try {
                certificateHandler.certificateHandler(new CertificateCallbackInfo(serverCertificates));
            } catch (final RuntimeException e) {
                throw new TlsAlertException("Server certificate rejected: " + e.getMessage(), 2, 42);
            }
        }
        final PublicKey serverKey = serverCertificates[0].getPublicKey();
        if (!(serverKey instanceof RSAPublicKey)) {
            throw new TlsAlertException("Server key is not RSA", 2, 43);
        }
        final boolean sendKey = certificateRequested && rsaSignRequested && clientKey != null && clientChain != null;
        final byte[] preMaster = new byte[48];
        RANDOM.nextBytes(preMaster);
        System.arraycopy(ProtocolVersion.versionBytes, 0, preMaster, 0, 2);
        try {
            if (certificateRequested) {
                output.sendHandshake(HandshakeType.CERTIFICATE, certificateList(sendKey ? clientChain : new X509Certificate[0]));
            }
            final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, serverKey);
            final byte[] encrypted = rsa.doFinal(preMaster);
            output.sendHandshake(HandshakeType.CLIENT_KEY_EXCHANGE, ByteUtil.concat(ByteUtil.intToBytes(encrypted.length, 2), encrypted));
            if (sendKey) {
                // TLS 1.0 signs MD5(messages) + SHA-1(messages) with PKCS#1 type 1 and no DigestInfo.
                final Signature signature = Signature.getInstance("NONEwithRSA");
                signature.initSign(clientKey);
                signature.update(hash.digest());
                final byte[] signed = signature.sign();
                output.sendHandshake(HandshakeType.CERTIFICATE_VERIFY, ByteUtil.concat(ByteUtil.intToBytes(signed.length, 2), signed));
            }
        } catch (final GeneralSecurityException e) {
            throw new TlsAlertException("Key exchange failed: " + e, 2, 80);
        }
        parameters = SecurityParameters.fromPreMaster(preMaster, clientRandom, serverRandom);
        ByteUtil.clean(preMaster);
        final byte[] keyBlock = parameters.keyBlock(RecordCipher.KEY_BLOCK_LENGTH);
        writeCipher = new RecordCipher(parameters, keyBlock, ConnectionEnd.CLIENT);
        output.setCipher(writeCipher);
        input.setCipher(new RecordCipher(parameters, keyBlock, ConnectionEnd.SERVER));
        ByteUtil.clean(keyBlock);
        output.sendChangeCipherSpec();
        encrypting = true;
        output.sendFinished();
    }

    private static byte[] certificateList(final X509Certificate[] chain) throws GeneralSecurityException {
        final ByteOutputBuffer list = new ByteOutputBuffer();
        for (final X509Certificate certificate : chain) {
            final byte[] der = certificate.getEncoded();
            list.writeBytes(ByteUtil.intToBytes(der.length, 3));
            list.writeBytes(der);
        }
        return ByteUtil.concat(ByteUtil.intToBytes(list.size(), 3), list.toByteArray());
    }

    private void requireComplete() {
        if (state != State.COMPLETE) {
            throw new IllegalStateException("TLS handshake is not complete");
        }
    }
}
