package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * The TLS 1.0 PRF and the Finished verify data against values computed outside this code.
 */
class PrfTest {

    private static final HexFormat HEX = HexFormat.of();

    /**
     * The widely used TLS 1.0 PRF test vector: secret 48 x 0xAB, label "PRF Testvector", seed
     * 64 x 0xCD, 104 bytes (also what OpenSSL's TLS1-PRF with MD5-SHA1 gives).
     */
    @Test
    void prfMatchesKnownVector() {
        final byte[] secret = new byte[48];
        Arrays.fill(secret, (byte) 0xAB);
        final byte[] seed = new byte[64];
        Arrays.fill(seed, (byte) 0xCD);
        final byte[] expected = HEX.parseHex("d3d4d1e349b5d515044666d51de32bab258cb521b6b053463e354832fd976754"
                + "443bcf9a296519bc289abcbc1187e4ebd31e602353776c408aafb74cbc85eff6"
                + "9255f9788faa184cbb957a9819d84a5d7eb006eb459d3ae8de9810454b8b2d8f"
                + "1afbc655a8c9a013");
        assertArrayEquals(expected, Prf.prf(secret, "PRF Testvector".getBytes(StandardCharsets.US_ASCII), seed, 104));
    }

    /**
     * PRF(master, "client finished", MD5(msgs) + SHA-1(msgs))[0..11] for master 00..2F and msgs
     * "ClientHello...ServerHelloDone", as openssl dgst and openssl kdf TLS1-PRF computed it.
     */
    @Test
    void finishedVerifyDataMatchesDefinition() {
        final byte[] master = new byte[48];
        for (int i = 0; i < master.length; i++) {
            master[i] = (byte) i;
        }
        final HandshakeHash hash = new HandshakeHash();
        hash.update("ClientHello...".getBytes(StandardCharsets.US_ASCII));
        hash.update("ServerHelloDone".getBytes(StandardCharsets.US_ASCII));
        final SecurityParameters parameters = new SecurityParameters(master, new byte[32], new byte[32]);
        assertArrayEquals(HEX.parseHex("09a171f83fd4e1ee08d664c1"),
                parameters.computeVerifyData(hash, FinishedLabels.CLIENT));
    }
}
