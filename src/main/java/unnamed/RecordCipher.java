package unnamed;

import com.brilafen.radclient4.radutil.HandshakeType;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protection of the records of one direction under TLS_RSA_WITH_AES_128_CBC_SHA as TLS 1.0 does
 * it (RFC 2246 section 6.2.3): HMAC-SHA1 over the sequence number, header and content, then
 * padding and AES-CBC, where each record's IV is the last ciphertext block of the one before.
 */
final class RecordCipher {

    /**
     * Key block bytes the suite needs: two MAC secrets, two keys and two IVs.
     */
    static final int KEY_BLOCK_LENGTH = 2 * (20 + 16 + 16);

    private static final int MAC_LENGTH = 20;
    private static final int KEY_LENGTH = 16;
    private static final int BLOCK_LENGTH = 16;

    private final SecurityParameters parameters;
    private final Mac mac;
    private final Cipher cipher;
    private final SecretKeySpec key;
    private byte[] iv;
    private long sequence;

    /**
     * Takes the MAC secret, key and IV that the key block holds for the writer at end: the
     * client's to protect what the client sends, the server's to open what it receives.
     */
    RecordCipher(final SecurityParameters parameters, final byte[] keyBlock, final int end) {
        final int side = (end == ConnectionEnd.CLIENT) ? 0 : 1;
        this.parameters = parameters;
        key = new SecretKeySpec(keyBlock, 2 * MAC_LENGTH + side * KEY_LENGTH, KEY_LENGTH, "AES");
        final int ivOffset = 2 * (MAC_LENGTH + KEY_LENGTH) + side * BLOCK_LENGTH;
        iv = Arrays.copyOfRange(keyBlock, ivOffset, ivOffset + BLOCK_LENGTH);
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keyBlock, side * MAC_LENGTH, MAC_LENGTH, "HmacSHA1"));
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA1 and AES/CBC are required", e);
        }
    }

    SecurityParameters getSecurityParameters() {
        return parameters;
    }

    /**
     * Replaces the record's content with content + MAC + padding, encrypted.
     */
    void encrypt(final TlsRecord record) throws TlsAlertException {
        final byte[] content = Arrays.copyOf(record.getData(), record.length());
        final int padding = BLOCK_LENGTH - 1 - (content.length + MAC_LENGTH) % BLOCK_LENGTH;
        final byte[] plain = new byte[content.length + MAC_LENGTH + padding + 1];
        System.arraycopy(content, 0, plain, 0, content.length);
        System.arraycopy(mac(record.getType(), content), 0, plain, content.length, MAC_LENGTH);
        Arrays.fill(plain, content.length + MAC_LENGTH, plain.length, (byte) padding);
        final byte[] encrypted = run(Cipher.ENCRYPT_MODE, plain);
        iv = Arrays.copyOfRange(encrypted, encrypted.length - BLOCK_LENGTH, encrypted.length);
        record.setData(encrypted);
        ByteUtil.clean(content);
        ByteUtil.clean(plain);
    }

    /**
     * Decrypts the record and checks its padding and MAC, leaving the content alone in the
     * record. Any failure is a bad_record_mac alert.
     */
    void decrypt(final TlsRecord record) throws TlsAlertException {
        final byte[] encrypted = Arrays.copyOf(record.getData(), record.length());
        if (encrypted.length < MAC_LENGTH + 1 || encrypted.length % BLOCK_LENGTH != 0) {
            throw new TlsAlertException("Bad encrypted record length " + encrypted.length, 2, 20);
        }
        final byte[] plain = run(Cipher.DECRYPT_MODE, encrypted);
        iv = Arrays.copyOfRange(encrypted, encrypted.length - BLOCK_LENGTH, encrypted.length);
        final int padding = plain[plain.length - 1] & 0xFF;
        final int contentLength = plain.length - 1 - padding - MAC_LENGTH;
        boolean good = contentLength >= 0;
        for (int i = plain.length - 1 - padding; good && i < plain.length; i++) {
            good = (plain[i] & 0xFF) == padding;
        }
        if (good) {
            final byte[] content = Arrays.copyOf(plain, contentLength);
            good = MessageDigest.isEqual(mac(record.getType(), content),
                    Arrays.copyOfRange(plain, contentLength, contentLength + MAC_LENGTH));
            record.setData(content);
            ByteUtil.clean(content);
        }
        ByteUtil.clean(plain);
        if (!good) {
            record.clean();
            throw new TlsAlertException("Record padding or MAC is wrong", 2, 20);
        }
    }

    /**
     * Decrypts a Finished record and checks that it holds the verify data expected for label.
     */
    void verifyFinished(final TlsRecord record, final HandshakeHash hash, final byte[] label)
            throws TlsAlertException {
        decrypt(record);
        final byte[] expected = ByteUtil.concat(new byte[] {HandshakeType.FINISHED, 0, 0, 12},
                parameters.computeVerifyData(hash, label));
        if (!MessageDigest.isEqual(expected, Arrays.copyOf(record.getData(), record.length()))) {
            throw new TlsAlertException("Finished verify data is wrong", 2, 51);
        }
    }

    /**
     * HMAC(MAC_write_secret, seq_num + type + version + length + content); counts the sequence
     * number up.
     */
    private byte[] mac(final int type, final byte[] content) {
        mac.update(ByteBuffer.allocate(13).putLong(sequence++).put((byte) type)
                .put(ProtocolVersion.versionBytes).putShort((short) content.length).array());
        return mac.doFinal(content);
    }

    private byte[] run(final int mode, final byte[] data) throws TlsAlertException {
        try {
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (final GeneralSecurityException e) {
            throw new TlsAlertException("AES-CBC failed: " + e.getMessage(), 2, 80);
        }
    }
}
