/*
 * A checked exception for EAP-layer failures that can also carry the EAPPacket involved. The
 * packet is set by the packet-taking constructors or by setEAPPacket, and stays null otherwise.
 */
package com.brilafen.radclient4.auth.eap;

public
class EAPException extends Exception {
    private EAPPacket eapPacket;

    public
    EAPException(String errorMessage, Throwable throwable) {
        super(errorMessage, throwable);
    }

    public
    EAPException(String errorMessage) {
        super(errorMessage);
    }

    public
    EAPException(String errorMessage, EAPPacket packet) {
        super(errorMessage);
        this.eapPacket = packet;
    }

    public
    EAPException(Exception e) {
        super(e);
    }

    public
    EAPException(Exception e, EAPPacket packet) {
        super(e);
        this.eapPacket = packet;
    }
    /*
     * Allow the packet that caused the failure to be stored
     */

    public void
    setEAPPacket(EAPPacket packet) {
        this.eapPacket = packet;
    }

    public EAPPacket
    getEAPPacket() {
        return eapPacket;
    }
}
