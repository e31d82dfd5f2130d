package com.brilafen.radclient4.auth.eap.tls.ttls.client;

import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.PublicState;

import java.io.IOException;

/**
 * The client side of one EAP method. ClientLayer creates a handler, gives it the method's
 * parameters and the server's first request of that method, then runs authenticate().
 */
public interface EAPTypeHandler
{
    void setParameters(EAPParameters parameters) throws Exception;

    void setInitialEAPPacket(EAPPacket packet);

    PublicState authenticate() throws EAPException, IOException;
}
