package com.brilafen.radclient4;

import java.io.IOException;

/**
 * The <code>ClientReceiveException</code> signals that an error has occured
 * whilst trying to read from an existing socket connection
 */
public class ClientReceiveException extends IOException {
    /**
     * Report a client receive exception with error descriptoin
     *
     * @param errormsg the error message string
     */
    public ClientReceiveException(String errormsg) {
        super(errormsg);
    }
    /**
     * Report a client receive exception with no error string
     */
    public ClientReceiveException() {
        super();
    }
    /**
     * Report a client receive exception with a prior error exception
     *
     * @param ex the original error exception
     */
    public ClientReceiveException(Throwable ex) {
        // Only the message of ex is kept, not ex as the cause. A null ex throws
        // NullPointerException.
        super(ex.getMessage());
    }
}
