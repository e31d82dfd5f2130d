package unnamed;

import com.brilafen.misc.StackTrace;
import com.brilafen.radclient4.auth.eap.tls.ContentType;
import com.brilafen.radclient4.radutil.HandshakeType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Alert exceptions carry (alert level, alert description) as defined by TLS.
 * Content types: 20 change_cipher_spec, 21 alert, 22 handshake, 23 application_data.
 */
abstract class TlsRecordInputStream extends InputStream {

    /**
     * Compared with ConnectionEnd.SERVER and CLIENT. It picks which Finished label is verified and
     * whether readHandshakes may skip an expected state.
     */
    private int       role; // SERVER for server mode.

    private TlsRecord record = new TlsRecord();

    /**
     * Bytes of the current decoded record not yet handed out by read(). A value of 0 or -1 makes
     * the next read fetch a new record; -1 also marks a used-up record or end of stream.
     */
    private int       remaining;

    /**
     * Position in the record data of the next byte that read() returns.
     */
    private int       dataOffset;

    private RecordCipher cipher;
    private HandshakeHash handshakeHash;

    private DataInputStream stream;

    /**
     * Creates a new {@link TlsRecordInputStream}.
     */
    protected TlsRecordInputStream() {
        // This has no source yet, so setInputStream must be called before any read.
        stream = new DataInputStream(null);
    }

    protected final void setHandshakeHash(final HandshakeHash hash) {
        handshakeHash = hash;
    }

    /**
     * Sets the role of this peer: server or client.
     * @param role one of {@link ConnectionEnd#SERVER} or
     * {@link ConnectionEnd#CLIENT}
     */
    protected final void setRole(final int role) {
        this.role = role;
    }

    /**
     * Associates this stream with the specified {@link InputStream}.
     * @param in the {@link InputStream} that provides the data
     */
    protected final void setInputStream(final InputStream in) {
        stream = new DataInputStream(in);
        // Any record still buffered from the previous source is wiped, so unread plaintext is lost
        // on every switch.
        clearRecord();
    }

    /**
     * Associates the given {@link RecordCipher} with this class.
     * @param cipherSpec the cipher used to decrypt received records
     * @see RecordCipher
     */
    protected final void setCipher(final RecordCipher cipherSpec) {
        cipher = cipherSpec;
    }

    protected final TlsRecord getRecord() {
        return record;
    }

    /**
     * Reads one complete record into record after checking that the type is 20..23, the version
     * and the length, then returns the body length. If fewer than 5 bytes are available without
     * blocking, it returns -1 and leaves the record empty. Every failure wipes the record before
     * throwing.
     */
    private final int readRecord() throws IOException {
        clearRecord();

        // 5 is the header size: one type byte, two version bytes and two length bytes. Only the
        // header must already be buffered; reading the body may still block.
        if (stream.available() >= 5) {
            byte type;

            try {
                type = stream.readByte();
            } catch (final Exception ex) {
                clearRecord();
                throw new TlsAlertException("Short read of content type field", 2, 50);
            }

            if (type < ContentType.CHANGE_CIPHER_SPEC
                    || type > ContentType.APPLICATION_DATA) {
                clearRecord();
                throw new TlsAlertException("Content type of '"
                        + ContentType.getName(type)
                        + "' in TLS Protocol not supported.", 2,
                        47);
            }

            record.setType(type);

            short version;

            try {
                version = stream.readShort();
            } catch (final Exception ex) {
                clearRecord();
                throw new TlsAlertException(
                        "Short read of version field", 2,
                        50);
            }

            // 769 is 0x0301, so the first version byte must be 3 and the second 1. Any other
            // version is rejected.
            if (version != 769) {
                clearRecord();
                throw new TlsAlertException("Protocol version received [" + version + "] not supported, expecting 769",
                        2,
                        70);
            }

            int length;

            try {
                length = stream.readUnsignedShort();

                if( TlsLog.isEnabled() ) {
                    TlsLog.log(1, "TLSInputStream.readRecord: length = " +length);
                }

            } catch (final Exception ex) {
                clearRecord();
                throw new TlsAlertException(
                        "Short read of length field", 2,
                        50);
            }

            // 16384 is 2^14. The length is read unsigned, so 0..65535 can arrive here, and
            // anything above 16384 is refused before the body is allocated.
            if (length > 16384) {
                clearRecord();
                throw new TlsAlertException("Length field is too long - maximum 16384 found " + length,
                        2, 50);
            }
            // Allocates a zeroed body of exactly length bytes, which the loop below fills.
            record.setLength(length);

            dataOffset = 0;
            int requested = length, read;

            // A read may return fewer bytes than asked, so the loop runs until the whole body is
            // in. A return of 0 or -1 ends in an alert instead of a short record.
            while (requested > 0) {
                try {
                    read = stream.read(record.getData(), dataOffset, requested);

                    if( TlsLog.isEnabled() ) {
                        TlsLog.log(1, "TLSInputStream.readRecord: stream.read = "+read);
                    }

                    if (read > 0) {
                        requested -= read;
                        dataOffset += read;
                        continue;
                    }
                    String errorWhy = (read > 0) ? "End of Record"
                            : Integer.toString(read);
                    clearRecord();
                    throw new TlsAlertException(
                            "Short read of payload data, expecting " + requested
                                    + ", read " + errorWhy,
                                    2, 50);
                } catch (final InterruptedIOException iioe) {
                    if (iioe.bytesTransferred > 0) {
                        dataOffset += iioe.bytesTransferred;
                    }
                    clearRecord();
                    throw new TlsAlertException(
                            "Interrupted during read of payload data", 2,
                            50);
                }
            }// while

            // Rewind so that read() hands out the body from its first byte.
            dataOffset = 0;

            if( TlsLog.isEnabled() ) {
                TlsLog.log(1, "TLSInputStream.readRecord: data\n"+ByteUtil.dump(record.getData()));
            }

            // onAlert sees the alert record as received, before any decryption.
            if (type == ContentType.ALERT) {
                onAlert();
            }

            return record.length();
        }

        return -1;
    }

    private void clearRecord() {
        // wipe the record so its data cannot be read out later
        record.setType(0);
        record.clean();
        dataOffset = 0;
        remaining = 0;
    }

    /**
     * Reads records until five handshake states have been handled or an alert arrives.
     * expectedTypes holds the expected handshake type for each state and needs at least five
     * entries; a value of 20 marks where ChangeCipherSpec and Finished are expected. An alert
     * record makes this return without handling it.
     */
    protected final void readHandshakes(final int[] expectedTypes) throws IOException {
        int state = 0;

        boolean done = false;

        while (!done) {

            if (readRecord() <= 0) {
                clearRecord();
                throw new TlsAlertException("Out of data reading handshakes.", 2, 40);
            }

            switch (record.getType()) {
            case ContentType.ALERT:
                if (TlsLog.isEnabled()) {
                    TlsLog.log(32, "readHandshakes: Found alert, returning");
                }
                return;
            case ContentType.CHANGE_CIPHER_SPEC:
                // 20 in expectedTypes is the Finished handshake type, so a ChangeCipherSpec is
                // accepted only when Finished is the next expected step.
                if (expectedTypes[state] != HandshakeType.FINISHED) {
                    clearRecord();
                    throw new TlsAlertException("Unexpected message after ChangeCipherSpec: "
                            + HandshakeType.getName(expectedTypes[state]),
                            2,
                            10);
                }
                // readFinished takes this ChangeCipherSpec and reads the Finished record after it.
                // The loop then continues with the state after Finished.
                this.readFinished();
                if (++state >= 5) {
                    done = true;
                }
                continue;
            case ContentType.HANDSHAKE:
                try {
                    final HandshakeReader reader = new HandshakeReader(record);
                    // Read and handle as many of the handshakes in this record
                    // as possible before reading the next record; at most 5 states.
                    while (reader.next()) {
                        // As client, a message whose type differs from the expected one skips that
                        // state and is handled as the next state, so one step can be absent. The
                        // server never skips.
                        if (role == ConnectionEnd.CLIENT) {
                            if (expectedTypes[state] != reader.getType()) {
                                ++state;
                            }
                        }

                        // Checked both before and after handling, so expectedTypes is never indexed
                        // past its fifth entry.
                        if (state >= 5) {
                            done = true;
                            break;
                        }
                        // The handler receives the type expected for this state, not the type
                        // received.
                        handleHandshake(reader, expectedTypes[state++]);
                        if (state >= 5) {
                            done = true;
                            break;
                        }
                    } // while
                } catch (final ArrayIndexOutOfBoundsException aioobe) {
                    if (TlsLog.isEnabled()) {
                        TlsLog.log(32, "readHandshakes: "
                                + new StackTrace().getStackTrace(aioobe));
                    }
                    // An index overrun, whether from parsing or from expectedTypes, is reported as
                    // a malformed message for the last state reached, or the first if none was.
                    clearRecord();
                    throw new TlsAlertException("Malformed handshake "
                            + HandshakeType.getName(expectedTypes[Math.max(--state, 0)]),
                            2,
                            50);
                }
                break;
            default:
                clearRecord();
                throw new TlsAlertException("Error while shaking hands, unexpected message "
                        + ContentType.getName(record.getType()), 2, 10);
            } // switch
        } // while
    }

    /**
     * Expects two records in order: a ChangeCipherSpec whose body is the single byte 0x01 (unless
     * readHandshakes has just read it), then a handshake record holding the peer's Finished, which
     * is verified against the handshake hash. The record is wiped on success and on every failure.
     */
    protected final void readFinished() throws IOException {
        TlsLog.log(2048, "TLSInputStream.readFinished: \n"+new StackTrace().getFrom());
        if (record.getType() != ContentType.CHANGE_CIPHER_SPEC && readRecord() <= 0) {
            clearRecord();
            throw new TlsAlertException("Out of data reading ChangeCipherSpec", 2, 50);
        }

        if (record.getType() != ContentType.CHANGE_CIPHER_SPEC) {
            clearRecord();
            throw new TlsAlertException("Expecting ChangeCipherSpec, found "
                    + ContentType.getName(record.getType()), 2,
                    10);
        }

        if (record.length() != 1 || record.getData()[0] != 0x01) {
            clearRecord();
            throw new TlsAlertException("Corrupted ChangeCipherSpec message.", 2, 50);
        }

        if( TlsLog.isEnabled() ) {
            TlsLog.log(8, '['
                    +((role==ConnectionEnd.SERVER)?"SERVER":"CLIENT")
                    +" CHANGE_CIPHER_SPEC]" );
        }

        if (readRecord() <= 0) {
            clearRecord();
            throw new TlsAlertException("Out of data reading Finished handshake.", 2, 50);
        }

        if (record.getType() != ContentType.HANDSHAKE) {
            clearRecord();
            throw new TlsAlertException("Unexpected content type while reading Finished message: " + record.getType(),
                    2, 10);
        }

        // Verify with the peer's label: a server checks the client's Finished, and a client checks
        // the server's.
        byte[] finishedLabel = (role == ConnectionEnd.SERVER) ? FinishedLabels.CLIENT
                : FinishedLabels.SERVER;
        cipher.verifyFinished( record,
                handshakeHash, finishedLabel );

        if( TlsLog.isEnabled() ) {
            TlsLog.log(8, "["
                    +"COMPLETED "+((role==ConnectionEnd.SERVER)?"CLIENT":"SERVER")
                    +"_FINISHED]" );
        }

        if( TlsLog.isEnabled() ) {
            TlsLog.log(8, "["
                    +"RECIEVED "+((role==ConnectionEnd.SERVER)?"CLIENT":"SERVER")
                    +"_FINISHED]" );
        }

        clearRecord();
    }

    protected abstract void handleHandshake(final HandshakeReader reader,
            final int handshakeState)
                    throws IOException;

    /**
     * Decodes a buffer of whole TLS records into their concatenated plaintext by reading from it
     * in place of the real stream. Switching streams wipes any record in progress, and the real
     * stream is restored afterwards.
     */
    protected final byte[] decodeApplicationData(byte[] encodedData) throws IOException {
        TlsLog.log(2048, "TLSInputStream.decodeApplicationData: length "+encodedData.length);
        byte[] clearResult;
        byte[] recordData;

        final DataInputStream savedStream = stream;

        final ByteInputBuffer internalStream = new ByteInputBuffer(encodedData);

        setInputStream(internalStream);

        final ByteOutputBuffer out = new ByteOutputBuffer();

        int count = 0;
        // Continues while more than a 5-byte header remains, so a trailing header with no body is
        // left unread.
        while (internalStream.available() > 5) {
            // Sized to the whole input so any one record's plaintext fits. Each read() returns at
            // most the remaining bytes of one record.
            recordData = new byte[encodedData.length];
            final int read = read(recordData);
            out.write(recordData, 0, read);
            // Each chunk is wiped once it has been copied into the output.
            ByteUtil.clean(recordData);
            count++;
        }

        if( TlsLog.isEnabled() ) {TlsLog.log(2048, "decodeApplicationData: fragmentation count = " +count);}
        if( TlsLog.isEnabled() ) {TlsLog.log(2048, "decodeApplicationData: inStream.available() = " +internalStream.available());}

        setInputStream(savedStream);
        clearResult = out.toByteArray();
        out.reset();
        internalStream.reset();
        return clearResult;
    }

    // Stream methods

    @Override
    public int read() throws IOException {
        final byte[] b = new byte[1];

        if (read(b, 0, 1) < 0) {
            return -1;
        }
        // Masking returns byte 0xFF as 255, so it cannot be mistaken for -1 at end of stream.
        return b[0] & 0xFF;
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        // A new record is fetched only when the current one is used up, so one call never returns
        // bytes from two records.
        if (remaining <= 0) {
            if (readRecord() <= 0) {
                if( TlsLog.isEnabled() ) {TlsLog.log(1, "TLSInputStream.read(b,i,l): readRecord() returns 0");}
                remaining = -1; //end of stream
                return -1;
            }

            switch (record.getType()) {
            case ContentType.APPLICATION_DATA:
                if( TlsLog.isEnabled(2) ) {TlsLog.log(2, "[READ] Application Data");}
                // Application data and alert records are both decrypted in place and delivered to
                // the caller as stream bytes.
                cipher.decrypt(record);
                dataOffset = 0;
                remaining = record.length();
                break;
            case ContentType.ALERT:
                if( TlsLog.isEnabled(2) ) {TlsLog.log(2, "[READ] Alert");}
                cipher.decrypt(record);
                dataOffset = 0;
                remaining = record.length();
                break;
            default:
                // -1 marks that no readable record is loaded.
                dataOffset = -1;
                if( TlsLog.isEnabled() ) {TlsLog.log(1, "Expecting TLS Application/Alert record, found "
                        + ContentType.getName(record.getType()) + "\nFrom:\n"
                        + new StackTrace().getStackTrace());}
                throw new TlsAlertException("Expecting TLS Application record, found "
                        + ContentType.getName(record.getType()), 2,
                        10);
            }
        }

        // For example, len 100 with 30 bytes left returns 30, and the next call reads a new
        // record.
        final int wanted = Math.min(len, remaining);
        TlsLog.log(2048, "Minimum length to read is "+wanted);

        System.arraycopy(record.getData(), dataOffset, b, off, wanted);
        dataOffset += wanted;
        remaining -= wanted;

        // Marks the record as used up so the next read fetches another.
        if (remaining == 0) {
            remaining = -1;
        }

        return wanted;
    }

    /**
     * Utility function that parses byte[] data and converts it to RecordFragment
     * objects.
     * @param data raw data that has possibly been uncovered by decryption.
     * @param offset position in data where parsing starts.
     * @return a list of RecordFragments found in data from {@code offset} on.
     * @throws TlsAlertException on an illegal encoding is discovered.
     */
    public static List<RecordFragment> parseFragments(final byte[] data, int offset) throws TlsAlertException {
        List<RecordFragment> recoveredFragments = new ArrayList<RecordFragment>();

        int fragmentOffset = offset;

        // Each fragment consumes encodedLength bytes from its start. An offset equal to
        // data.length gives an empty list.
        while (fragmentOffset < data.length) {
            RecordFragment fragment = new RecordFragment(data, fragmentOffset);
            fragmentOffset += fragment.encodedLength();
            recoveredFragments.add(fragment);
        }

        return recoveredFragments;
    }

    /**
     * Counts only the bytes left in the current decoded record, never the underlying stream, and
     * can be 0 or -1 between records.
     */
    @Override
    public int available() {
        return remaining;
    }

    /**
     * Called from readRecord for every alert record, while the record still holds the alert as
     * received.
     */
    protected abstract void onAlert() throws IOException;

}
