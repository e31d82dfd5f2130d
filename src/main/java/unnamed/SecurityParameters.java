package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The master secret and the two hello randoms of a connection, and what TLS 1.0 derives from
 * them: the key block, Finished verify data and exported keying material.
 */
final class SecurityParameters {

    private static final byte[] MASTER_SECRET = "master secret".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] KEY_EXPANSION = "key expansion".getBytes(StandardCharsets.US_ASCII);

    private final byte[] masterSecret;
    private final byte[] clientRandom;
    private final byte[] serverRandom;

    SecurityParameters(final byte[] masterSecret, final byte[] clientRandom, final byte[] serverRandom) {
        this.masterSecret = masterSecret.clone();
        this.clientRandom = clientRandom.clone();
        this.serverRandom = serverRandom.clone();
    }

    /**
     * master_secret = PRF(pre_master_secret, "master secret", client_random + server_random)[0..47]
     */
    static SecurityParameters fromPreMaster(final byte[] preMaster, final byte[] clientRandom,
            final byte[] serverRandom) {
        final byte[] master = Prf.prf(preMaster, MASTER_SECRET, ByteUtil.concat(clientRandom, serverRandom), 48);
        final SecurityParameters parameters = new SecurityParameters(master, clientRandom, serverRandom);
        ByteUtil.clean(master);
        return parameters;
    }

    /**
     * PRF(master_secret, "key expansion", server_random + client_random), length bytes.
     */
    byte[] keyBlock(final int length) {
        return Prf.prf(masterSecret, KEY_EXPANSION, ByteUtil.concat(serverRandom, clientRandom), length);
    }

    /**
     * PRF(master_secret, label, MD5(messages) + SHA-1(messages))[0..11]
     */
    byte[] computeVerifyData(final HandshakeHash hash, final byte[] label) {
        return Prf.prf(masterSecret, label, hash.digest(), 12);
    }

    /**
     * PRF(master_secret, label, client_random + server_random), as EAP-TTLS and the TLS exporter
     * use it.
     */
    byte[] prf(final byte[] label, final int length) {
        return Prf.prf(masterSecret, label, ByteUtil.concat(clientRandom, serverRandom), length);
    }

    void clean() {
        ByteUtil.clean(masterSecret);
    }
}
