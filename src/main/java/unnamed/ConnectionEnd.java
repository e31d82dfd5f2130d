package unnamed;

/**
 * Which end of a TLS connection a peer is (RFC 2246 ConnectionEnd).
 */
final class ConnectionEnd {

    static final int SERVER = 0;
    static final int CLIENT = 1;

    private ConnectionEnd() {
    }
}
