package unnamed;

import java.io.IOException;

/**
 * A TLS failure that ends the connection with the given alert level and description.
 */
public final class TlsAlertException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int level;
    private final int description;

    public TlsAlertException(final String message, final int level, final int description) {
        super(message);
        this.level = level;
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public int getDescription() {
        return description;
    }
}
