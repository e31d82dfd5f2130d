/*
 * Runs one inner EAP method inside an established TTLS tunnel. It builds a ClientLayer on the TTLS
 * client's RADIUS connection, bound to that client as its TTLS tunnel, and registers parameters
 * for the chosen EAP type. It then lets the layer drive the exchange and copies the resulting
 * state into the shared TTLSClientParameters. Setup failures and unsupported types are reported
 * through TTLSClient.setError, which keeps only the first message.
 */
package com.brilafen.radclient4.auth.eap.tls.ttls.client;

import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.ClientLayer;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.gtc.client.GTCClientParameters;
import com.brilafen.radclient4.auth.eap.leap.client.LEAPClientParameters;
import com.brilafen.radclient4.auth.eap.md5.client.MD5ClientParameters;
import com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2ClientParameters;
import com.brilafen.radclient4.auth.mschap.MSChap;

final class EapRunner
{
    /**
     * Starts as the parameters' stored state, but each runEap call resets it before use.
     */
    private PublicState publicState;
    private TTLSClient ttlsClient;
    private TTLSClientParameters parameters;

    EapRunner(final TTLSClient c, final TTLSClientParameters p)
    {
        ttlsClient = c;
        parameters = p;
        publicState = parameters.getPublicState();
    }

    final PublicState runEap(final byte[] username, final TTLSClientParameters.AuthSettings settings)
    {

        ClientLayer layer;

        byte[] password = settings.getPassword();
        final MSChap.PasswordType passwordType = settings.getPasswordType();
        // Cleared to CONTINUE so a finished earlier run does not leak into this one.
        publicState = PublicState.CONTINUE;

        RADIUSClient rclient = ttlsClient.getRadiusClient();
        try
        {
            layer = new ClientLayer(rclient);
            layer.setTunneling(ClientLayer.TUNNEL.TTLS, ttlsClient);
        }
        catch(final EAPException e)
        {
            return ttlsClient.setError("- EAP: Internal error: Failed to create the EAP client - " + e);
        }
        // The same common attribute list is handed to whichever inner method is chosen, so those
        // attributes go with every inner request.
        AttributeList likeAvps = parameters.getCommonList();

        /*
         * Pick the parameters for the inner EAP type.
         */
        switch(settings.getEapTypeCode())
        {
            case 4: // MD5
                final MD5ClientParameters md5p = new MD5ClientParameters(username, likeAvps);
                // MD5 always gets the password as plaintext, whatever password type was
                // configured.
                md5p.setPassword(password, MSChap.PasswordType.PLAINTEXT);
                md5p.setClientLayer(layer);
                layer.add(md5p);
                break;

            case 6: // GTC
                final GTCClientParameters g = new GTCClientParameters(username, likeAvps);
                g.setPassword(password, MSChap.PasswordType.PLAINTEXT);
                g.setClientLayer(layer);
                layer.add(g);
                break;

            case 17: // LEAP
                final LEAPClientParameters lp = new LEAPClientParameters(username, likeAvps);
                // LEAP and MS-CHAPv2 keep the configured password type, which may differ from
                // plaintext.
                lp.setPassword(password, passwordType);
                lp.setClientLayer(layer);
                layer.add(lp);
                break;

            case 26: // MSCHAPV2
                final MSCHAPV2ClientParameters mp = new MSCHAPV2ClientParameters(username, likeAvps);
                mp.setPassword(password, passwordType);
                mp.setClientLayer(layer);
                layer.add(mp);
                break;

            default:
                String whatType;
                // The name lookup only feeds the message; nothing is added to the layer, so no
                // exchange is run.
                whatType = EAPPacket.getTypeName(settings.getEapTypeCode());
                publicState = ttlsClient.setError("- EAP: EAP authentication type of " + whatType + " is not available.");
                return publicState;
        }

        /*
         * Run the inner EAP authentication.
         */
        try
        {
            // Drives the whole inner exchange through the tunnel and returns its final state.
            publicState = layer.authenticate();
        }
        catch(final Exception e)
        {
            final String s = "Internal error: Failed to start the EAP authentication - " + e.getMessage();
            publicState = PublicState.ERROR;
            // The ERROR constant carries its own message, so a message already stored on it is
            // kept rather than replaced.
            if(publicState.getMessage() == null)
            {
                publicState.setMessage("- EAP: " + s);
            }
            // Publishes the error state so callers reading the parameters see it.
            parameters.setPublicState(publicState);
            return publicState;
        }
        parameters.setPublicState(publicState);

        // Both paths return the same state, so the switch does not change the result.
        switch(publicState)
        {
            case CONTINUE:
            case COMPLETE:
                break;

            default:
                return publicState;
        }
        return publicState;
    }
}
