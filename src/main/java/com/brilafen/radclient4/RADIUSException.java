package com.brilafen.radclient4;

import java.io.IOException;

/**
 * The <code>RADIUSException</code> is used for indicating RADIUS specific
 * error exceptions and the source
 */
public class RADIUSException extends IOException {
    /**
     * Report that an error occured with a source exception
     *
     * @param errormsg The error description string
     * @param ex the source exception
     */
    public RADIUSException(String errormsg,Throwable ex) {
        super(errormsg);
        // The cause is attached after the message, so getCause() returns ex.
        initCause(ex);
    }
    /**
     * Report that an error has occured
     * @param errormsg the error description string
     */
    public RADIUSException(String errormsg) {
        super(errormsg);
    }
}
