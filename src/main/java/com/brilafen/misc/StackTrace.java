package com.brilafen.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders stack traces as text for debug output.
 */
public final class StackTrace {

    /**
     * The stack of the caller, as text.
     */
    public static String getStackTrace() {
        return getStackTrace(new Throwable("Stack trace"));
    }

    /**
     * The stack trace of the given throwable, as text.
     */
    public static String getStackTrace(Throwable throwable) {
        final StringWriter writer=new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The method that called the caller of this method, or "unknown".
     */
    public String getFrom() {
        final StackTraceElement[] frames=new Throwable().getStackTrace();
        return frames.length>2 ? frames[2].toString() : "unknown";
    }
}
