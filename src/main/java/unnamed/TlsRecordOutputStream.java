package unnamed;

import com.brilafen.radclient4.auth.eap.tls.ContentType;
import com.brilafen.radclient4.radutil.HandshakeType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes TLS records to a wrapped stream. Records go out in plaintext until sendChangeCipherSpec,
 * and are encrypted with the cipher after that.
 */
class TlsRecordOutputStream extends OutputStream {

    private OutputStream    stream;

    private TlsRecord       record = new TlsRecord();

    private boolean         encrypting = false;

    private RecordCipher    cipher;

    private HandshakeHash handshakeHash;

    protected TlsRecordOutputStream() {
        // setOutputStream must be called before any write or flush.
        stream = null;
    }

    protected final void setHandshakeHash(final HandshakeHash hash) {
        handshakeHash = hash;
    }

    protected final void disableEncryption() {
        encrypting = false;
    }

    /**
     * Associates the given OutputStream with this peers output buffer and
     * starts with a fresh record.
     * @param out resets the output stream associated with this
     *            {@link TlsRecordOutputStream}.
     */
    protected final void setOutputStream(final OutputStream out) {
        // A fresh record on every switch, so no bytes of the previous record carry over.
        record = new TlsRecord();
        stream = out;
    }

    /**
     * Associates the given RecordCipher with this record encoder. The RecordCipher
     * is used to secure records once encryption is enabled.
     * @param cipherSpec the RecordCipher used by this peer to secure consequtive TLS
     *        records.
     */
    protected final void setCipher(final RecordCipher cipherSpec) {
        cipher = cipherSpec;
    }

    /**
     * Uses the given cipher and encodes data as TLS records and returns
     * the encoded bytes instead of writing them to the wrapped OutputStream.
     * @param data data to encode.
     * @return the encoded TLS records.
     * @throws IOException if an error occurs while writing the byte[] data.
     */
    protected final byte[] encode(final byte[] data) throws IOException {
        // Encodes data in memory as one application_data record, encrypted if encryption is on.
        // The previous stream is restored afterwards.
        final ByteOutputBuffer out = new ByteOutputBuffer();
        final OutputStream savedStream = stream;
        setOutputStream(out);
        write(data);
        setOutputStream(savedStream);
        byte[] encoded = out.toByteArray();
        out.close();
        return encoded;
    }

    // OutputStream - methods

    @Override
    public void write(final byte[] data) throws IOException {
        // An array above the 16384-byte record limit is split across records.
        int offset = 0;
        do {
            final byte[] fragment = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + 16384));
            sendRecord(ContentType.APPLICATION_DATA, fragment);
            ByteUtil.clean(fragment);
            offset += 16384;
        } while (offset < data.length);
    }

    @Override
    public void write(final int b) throws IOException {
        // Sends one record per byte.
        write(new byte[] {
                (byte) b
        });
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    /**
     * Closing leaves the wrapped stream open.
     */
    @Override
    public void close() {}

    protected final void sendHandshake(final int handshakeType, final byte[] handshakeData)
            throws IOException {
        final byte[] hsType = {
                (byte) handshakeType
        };
        // type (1 byte) + length (3 bytes) + body
        final byte[] toSend = ByteUtil.concat(hsType, ByteUtil.intToBytes(
                handshakeData.length, 3), handshakeData);
        // The hash takes the plaintext message with its 4-byte header, before any encryption. For
        // example, a 36-byte body is framed as the type, then 0x00 0x00 0x24, then the body.
        handshakeHash.update(toSend);
        sendRecord(ContentType.HANDSHAKE, toSend);
    }

    /**
     * Synchronized because all sends share one record. Header and body are written after
     * encryption, so both reflect the record as the cipher left it.
     */
    private synchronized void sendRecord(final int type, final byte[] data) throws IOException {
        record.setData(data);
        record.setType(type);

        if( TlsLog.isEnabled() ) {
            if ( (type == ContentType.HANDSHAKE) || (type == ContentType.CHANGE_CIPHER_SPEC)) {
                if( TlsLog.isEnabled() ) {TlsLog.log(2, "[WRITE] " + record.toString());}
            } else {
                if( TlsLog.isEnabled(2) ) {
                    TlsLog.log(2, "[WRITE] Application Data\n" + record.toVerboseString());
                }
            }
        }

        if (encrypting) {
            if( TlsLog.isEnabled() ) {TlsLog.log(32, "TLSOutputStream.send: before encoding: " + record);}
            cipher.encrypt(record);
            if( TlsLog.isEnabled() ) {TlsLog.log(32, "TLSOutputStream.send: after encoding: " + record);}
        }

        stream.write(record.getHeader());
        stream.write(record.getData(), 0, record.length());
        stream.flush();
    }

    protected final void sendChangeCipherSpec() throws IOException {
        sendRecord(ContentType.CHANGE_CIPHER_SPEC, new byte[] {
                0x01
        });
        // Set only after the ChangeCipherSpec itself has gone out, so that record is plaintext and
        // every later one is encrypted.
        encrypting = true;
        if( TlsLog.isEnabled() ) {TlsLog.log(8, "[CLIENT_CHANGE_CIPHER_SPEC]");}
    }

    protected final void sendFinished() throws IOException {
        // The verify data is computed before sendHandshake adds this Finished message to the hash.
        // The client label is always used.
        byte[] verifyData = cipher.getSecurityParameters().computeVerifyData(
                handshakeHash, FinishedLabels.CLIENT);
        if( TlsLog.isEnabled() ) {TlsLog.log(8, "[SENDING CLIENT_FINISHED]");}
        sendHandshake(HandshakeType.FINISHED, verifyData);
    }

}
