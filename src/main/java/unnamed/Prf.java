package unnamed;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The TLS 1.0 pseudo-random function of RFC 2246 section 5: P_MD5 over the first half of the
 * secret XOR P_SHA-1 over the second half.
 */
final class Prf {

    private Prf() {
    }

    static byte[] prf(final byte[] secret, final byte[] label, final byte[] seed, final int length) {
        // For an odd length the two halves share the middle byte.
        final int half = (secret.length + 1) / 2;
        final byte[] s1 = Arrays.copyOfRange(secret, 0, half);
        final byte[] s2 = Arrays.copyOfRange(secret, secret.length - half, secret.length);
        final byte[] labelAndSeed = ByteUtil.concat(label, seed);
        final byte[] out = pHash("HmacMD5", s1, labelAndSeed, length);
        final byte[] sha = pHash("HmacSHA1", s2, labelAndSeed, length);
        for (int i = 0; i < length; i++) {
            out[i] ^= sha[i];
        }
        ByteUtil.clean(s1);
        ByteUtil.clean(s2);
        ByteUtil.clean(sha);
        return out;
    }

    /**
     * P_hash(secret, seed) = HMAC(secret, A(1) + seed) + HMAC(secret, A(2) + seed) + ..., where
     * A(0) = seed and A(i) = HMAC(secret, A(i-1)), cut to length bytes.
     */
    private static byte[] pHash(final String algorithm, final byte[] secret, final byte[] seed, final int length) {
        try {
            final Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret, algorithm));
            final byte[] out = new byte[length];
            byte[] a = seed;
            for (int offset = 0; offset < length;) {
                a = mac.doFinal(a);
                mac.update(a);
                final byte[] block = mac.doFinal(seed);
                final int n = Math.min(block.length, length - offset);
                System.arraycopy(block, 0, out, offset, n);
                offset += n;
            }
            return out;
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(algorithm + " is required", e);
        }
    }
}
