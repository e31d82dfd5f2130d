package unnamed;

/**
 * Debug logging of the TLS code to standard error. It is off unless the system property
 * {@code radclient.tls.log} holds a bit mask of the categories to print, for example -1 for all.
 */
final class TlsLog {

    private static final int MASK = Integer.decode(System.getProperty("radclient.tls.log", "0"));

    private TlsLog() {
    }

    static boolean isEnabled() {
        return MASK != 0;
    }

    static boolean isEnabled(final int category) {
        return (MASK & category) != 0;
    }

    static void log(final int category, final String message) {
        if (isEnabled(category)) {
            System.err.println("TLS: " + message);
        }
    }
}
