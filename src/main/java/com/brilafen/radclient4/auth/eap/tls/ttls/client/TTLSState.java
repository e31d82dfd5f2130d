package com.brilafen.radclient4.auth.eap.tls.ttls.client;

/**
 * This class maintains the TTLS status flag.
 * 
 */
enum TTLSState
{
    /**
     * Internal state of the MSCHAPV2 multi-step exchange in TTLSClient, mapped to and from
     * PublicState.
     */
    NO_STATE,
    CONTINUE,
    ERROR,
    FAILURE,
    COMPLETE;
}
