/*
 * Drives RecordCipher with a key block filled from byte positions alone. A writer encrypts two
 * application-data records and a reader built the same way must decrypt them back. The first
 * protected record is also opened by hand with the JDK's AES-CBC and HMAC-SHA1, which pins down
 * its layout byte by byte. A second test flips one ciphertext byte and expects a fatal
 * bad_record_mac alert.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Record protection with a fixed key block: round trips, the layout of a protected record, and
 * refusal of a tampered one.
 */
class RecordCipherTest {

    private static final byte[] KEY_BLOCK = new byte[RecordCipher.KEY_BLOCK_LENGTH];

    static {
        for (int i = 0; i < KEY_BLOCK.length; i++) {
            // Byte i holds i * 7 truncated to 8 bits; for example byte 40, the first AES key byte,
            // is 280 & 0xFF = 24.
            KEY_BLOCK[i] = (byte) (i * 7);
        }
    }

    private static TlsRecord record(final String text) {
        final TlsRecord record = new TlsRecord();
        record.setType(23);
        record.setData(text.getBytes(StandardCharsets.US_ASCII));
        return record;
    }

    @Test
    void encryptThenDecryptGivesThePlaintextBack() throws Exception {
        final RecordCipher writer = new RecordCipher(null, KEY_BLOCK, ConnectionEnd.CLIENT);
        final RecordCipher reader = new RecordCipher(null, KEY_BLOCK, ConnectionEnd.CLIENT);
        final TlsRecord first = record("first record");
        final TlsRecord second = record("the second one, longer than a block");
        writer.encrypt(first);
        final byte[] firstEncrypted = Arrays.copyOf(first.getData(), first.length());
        writer.encrypt(second);
        // 12 plaintext bytes + 20 HMAC-SHA1 bytes = 32, already a multiple of the 16-byte AES
        // block, so CBC padding adds one whole block: 15 padding bytes plus the padding-length
        // byte.
        assertEquals(48, firstEncrypted.length); // 12 + 20 MAC + 16 padding bytes
        // Header bytes 3 and 4 carry the record length big-endian, so they must read 48 after
        // encryption.
        assertEquals(firstEncrypted.length, ((first.getHeader()[3] & 0xFF) << 8) | (first.getHeader()[4] & 0xFF));

        // The first record opened by hand: client write key and IV, MAC over sequence 0.
        final Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        // In TLS 1.0 key block order: client MAC key at 0..19, server MAC key at 20..39, client
        // AES key at 40..55, server AES key at 56..71, then the client IV at 72..87.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY_BLOCK, 40, 16, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(KEY_BLOCK, 72, 88)));
        final byte[] plain = aes.doFinal(firstEncrypted);
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(KEY_BLOCK, 0, 20, "HmacSHA1"));
        // The TLS 1.0 MAC input: 8-byte sequence number 0, type 23, version 3.1, and the plaintext
        // length 12.
        mac.update(ByteBuffer.allocate(13).putLong(0).put((byte) 23).put((byte) 3).put((byte) 1).putShort((short) 12).array());
        final byte[] expectedMac = mac.doFinal("first record".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(expectedMac, Arrays.copyOfRange(plain, 12, 32));
        for (int i = 32; i < 48; i++) {
            // Every padding byte, and the final length byte, equals the padding length 15.
            assertEquals(15, plain[i]);
        }

        reader.decrypt(first);
        reader.decrypt(second);
        assertArrayEquals("first record".getBytes(StandardCharsets.US_ASCII), first.getData());
        assertArrayEquals("the second one, longer than a block".getBytes(StandardCharsets.US_ASCII), second.getData());
    }

    @Test
    void aFlippedByteIsABadRecordMac() throws Exception {
        final RecordCipher writer = new RecordCipher(null, KEY_BLOCK, ConnectionEnd.SERVER);
        final RecordCipher reader = new RecordCipher(null, KEY_BLOCK, ConnectionEnd.SERVER);
        final TlsRecord record = record("some application data");
        writer.encrypt(record);
        final byte[] tampered = record.getData().clone();
        // Flipping one bit in the first ciphertext block garbles the decrypted first block, which
        // holds plaintext, so the MAC can no longer match.
        tampered[3] ^= 1;
        record.setData(tampered);
        final TlsAlertException alert = assertThrows(TlsAlertException.class, () -> reader.decrypt(record));
        // In TLS, alert description 20 is bad_record_mac and level 2 is fatal.
        assertEquals(20, alert.getDescription());
        assertEquals(2, alert.getLevel());
    }
}
