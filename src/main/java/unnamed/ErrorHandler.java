package unnamed;

/**
 * Records the last error of the Fortuna generator. The state is shared, as there is one
 * generator; the instance exists so callers can hold and print it.
 */
public final class ErrorHandler {

	private static final ErrorHandler INSTANCE = new ErrorHandler();

	private static Fortuna.ErrorCode lastError = Fortuna.ErrorCode.NO_ERROR;
	private static String message = "";

	public static ErrorHandler create() {
		return INSTANCE;
	}

	public static synchronized void reset() {
		lastError = Fortuna.ErrorCode.NO_ERROR;
		message = "";
	}

	public static synchronized void report(Fortuna.ErrorCode code, String text) {
		lastError = code;
		message = text;
	}

	public static void report(Fortuna.ErrorCode code) {
		report(code, "");
	}

	public static synchronized Fortuna.ErrorCode getLastError() {
		return lastError;
	}

	@Override
	public String toString() {
		return lastError + " " + message;
	}
}
