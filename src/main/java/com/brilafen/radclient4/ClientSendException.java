package com.brilafen.radclient4;

import java.io.IOException;

/**
 * The <code>ClientSendException</code> signals that an error has occured
 * whilst trying to write to an existing socket
 */
public class ClientSendException extends IOException {
    /**
     *  Report a client send error with error messages and the source exception
     *
     *  @param errormsg The error description string
     *  @param ex the source exception
     * */
    public ClientSendException(String errormsg,Throwable ex) {
        super(errormsg);
        // IOException(String) leaves the cause unset, so it is attached here. getCause() then
        // returns ex.
        initCause(ex);
    }
    /**
     *  Report a client send error with error message
     *
     *  @param errormsg The error description string
     * */
    public ClientSendException(String errormsg) {
        super(errormsg);
    }
    /**
     * Report an original client send exception
     *
     * @param ex the source exception
     * */
    public ClientSendException(Throwable ex) {
        // Only the message of ex is kept, not ex as the cause. A null ex throws
        // NullPointerException.
        super(ex.getMessage());
    }
}
