package unnamed;

import com.brilafen.radclient4.auth.eap.tls.ContentType;

import java.io.IOException;

/**
 * The client's reading side of the record layer: it passes each handshake message and each
 * alert from the server to its {@link TlsClient}, and keeps alerts out of decoded application
 * data.
 */
public final class TlsClientInputStream extends TlsRecordInputStream {

    private final TlsClient client;

    TlsClientInputStream(final TlsClient client, final HandshakeHash hash) {
        this.client = client;
        setRole(ConnectionEnd.CLIENT);
        setHandshakeHash(hash);
    }

    @Override
    protected void handleHandshake(final HandshakeReader reader, final int handshakeState) throws IOException {
        client.handshakeReceived(reader, handshakeState);
    }

    /**
     * A plaintext alert is two bytes and is recorded here; an encrypted one is recorded by read
     * once it has been decrypted.
     */
    @Override
    protected void onAlert() {
        final TlsRecord record = getRecord();
        if (record.length() == 2) {
            client.alertReceived(record.getData()[0], record.getData()[1]);
        }
    }

    /**
     * Application data as the base class reads it, except that a decrypted alert is recorded and
     * yields no bytes, and an empty record, which no cipher produces, is refused.
     */
    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int n = super.read(b, off, len);
        if (n < 0) {
            throw new TlsAlertException("Empty record", 2, 50);
        }
        if (getRecord().getType() == ContentType.ALERT) {
            if (n == 2) {
                client.alertReceived(b[off], b[off + 1]);
            }
            return 0;
        }
        return n;
    }
}
