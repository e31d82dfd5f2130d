package unnamed;

/**
 * The one TLS protocol version this code speaks: TLS 1.0, sent on the wire as 3,1.
 */
final class ProtocolVersion {

    /**
     * Major then minor version byte.
     */
    static final byte[] versionBytes = {3, 1};

    private ProtocolVersion() {
    }
}
