package unnamed;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Running MD5 and SHA-1 hashes over the handshake messages, as the TLS 1.0 Finished and
 * CertificateVerify messages need them.
 */
final class HandshakeHash {

    private final MessageDigest md5;
    private final MessageDigest sha1;

    HandshakeHash() {
        try {
            md5 = MessageDigest.getInstance("MD5");
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("MD5 and SHA-1 are required", e);
        }
    }

    /**
     * Adds one whole handshake message, its 4-byte header included.
     */
    void update(final byte[] message) {
        md5.update(message);
        sha1.update(message);
    }

    /**
     * MD5 then SHA-1 of the messages so far (36 bytes); the running hashes go on unchanged.
     */
    byte[] digest() {
        try {
            return ByteUtil.concat(((MessageDigest) md5.clone()).digest(),
                    ((MessageDigest) sha1.clone()).digest());
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException("Digest cannot be cloned", e);
        }
    }
}
