/*
 * Authentication methods a TTLS client can run inside the tunnel.
 */
package com.brilafen.radclient4.auth.eap.tls.ttls.client;

/**
 * This class represents the supported authentication types.
 * 
 */
public enum AuthType
{
    PAP,
    CHAP,
    MSCHAP,
    MSCHAPV2,
    EAP_TLS,
    EAP_TTLS,
    EAP_MD5,
    EAP_MSCHAPV2,
    EAP_GTC,
    EAP_LEAP,
    UNKNOWN;
    
    @Override
    public final String toString()
    {
        // Text form swaps underscores for hyphens, so EAP_MD5 prints as "EAP-MD5".
        return name().replaceAll("_","-");
    }
}
