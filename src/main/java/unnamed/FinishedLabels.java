package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The PRF labels of the two Finished messages (RFC 2246 section 7.4.9).
 */
final class FinishedLabels {

    static final byte[] CLIENT = "client finished".getBytes(StandardCharsets.US_ASCII);
    static final byte[] SERVER = "server finished".getBytes(StandardCharsets.US_ASCII);

    private FinishedLabels() {
    }
}
