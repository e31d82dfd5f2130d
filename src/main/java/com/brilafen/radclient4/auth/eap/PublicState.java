/*
 * Reports the outward state of an EAP exchange, and each constant also carries a message, a
 * captured stack trace and an exception. Because each enum constant is a single shared instance,
 * these values are seen by every holder of that constant until they are cleared.
 */
package com.brilafen.radclient4.auth.eap;

import com.brilafen.misc.StackTrace;

import java.util.EnumSet;
import java.util.Iterator;

public enum PublicState {
    NONE, IDENTITY, CONTINUE, COMPLETE, FAIL, ERROR, CLIENT_FAIL;

    /**
     * Gives the name with its ordinal, for example FAIL(4).
     */
    public static final String getName(PublicState field) {
        return field.name() + "(" + field.ordinal() + ")";
    }

    private String errorMessage;
    private String stackTrace;
    private Exception exception;

    /**
     * A null message is stored as a fixed placeholder, so hasMessage then returns true. Only ERROR
     * captures the current stack.
     */
    public final void setMessage(String message) {
        if (message == null) {
            errorMessage = "No message set.";
        }
        else {
            errorMessage = message;
        }
        if (isError()) {
            stackTrace = StackTrace.getStackTrace();
        }
    }

    public final void setMessage(String message, Exception exception) {
        if (message == null) {
            errorMessage = "No message set.";
        }
        else {
            errorMessage = message;
        }
        if (isError()) {
            this.exception = exception;
        }
    }

    private boolean isError() {
        return name().equals("ERROR") ? true : false;
    }

    /**
     * An exception stored through the two-argument setMessage takes precedence over a captured
     * stack trace.
     */
    public final String getStacktrace() {
        if (exception != null) {
            return StackTrace.getStackTrace(exception);
        }
        return stackTrace;
    }

    public final String getMessage() {
        return errorMessage;
    }

    /**
     * Resets the fields of every constant, not just the one it is called on.
     */
    public final void clean() {
        Iterator<PublicState> iterator = EnumSet.allOf(PublicState.class).iterator();
        while (iterator.hasNext()) {
            PublicState publicState = iterator.next();
            publicState.errorMessage = null;
            publicState.stackTrace = null;
            publicState.exception = null;
        }
    }

    public final void clearMessage() {
        errorMessage = null;
    }

    public final boolean hasMessage() {
        return errorMessage != null ? true : false;
    }

    @Override
    public final String toString() {
        String result = name();
        if (hasMessage()) {
            result += " Message " + getMessage();
        }
        return result;
    }
}
