/*
 * Authenticates a user by HTTP Digest over RADIUS with no server challenge. authenticate reads the
 * User-Name, draws a random nonce and computes the RFC 2617 response from a fixed realm, method
 * and URI and the password. It adds the response and each hashed value to a list built from the
 * caller's attributes, then returns the RADIUS client's reply code.
 */
package com.brilafen.radclient4.auth.digest.client;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.tls.DigestProvider;
import com.brilafen.radclient4.radutil.Rand;
import com.brilafen.radclient4.radutil.Util;

import java.security.MessageDigest;

/**
 * HTTP Digest authentication over RADIUS (draft-sterman-aaa-sip): the client answers a nonce of
 * its own as RFC 2617 says (no qop) and sends the answer in Digest-Response (206) with the values
 * it hashed in Digest-Attributes (207), one sub-attribute each.
 */
public class ClientDigest {
    private static final int DIGEST_RESPONSE = 206;
    private static final int DIGEST_ATTRIBUTES = 207;
    private static final int REALM = 1;
    private static final int NONCE = 2;
    private static final int METHOD = 3;
    private static final int URI = 4;
    private static final int USER_NAME = 10;
    /**
     * Each of these is both hashed and sent as a sub-attribute, so the hash input and what the
     * request carries always match.
     */
    private static final String DEFAULT_REALM = "radauth";
    private static final String DEFAULT_METHOD = "GET";
    private static final String DEFAULT_URI = "/";

    private final RADIUSClient client;
    private final AttributeList attributes;
    private final byte[] password;

    /**
     * @param attributes the request's attributes, with the User-Name
     * @param password the user's password
     */
    public ClientDigest(RADIUSClient client, AttributeList attributes, byte[] password) {
        this.client = client;
        this.attributes = attributes;
        this.password = password;
    }

    /**
     * Sends the Access-Request and returns the reply's packet code, as RADIUSClient.authenticate does.
     */
    public int authenticate() throws RADIUSException, ClientSendException, ClientReceiveException {
        // Attribute 1 is User-Name; without it there is nothing to hash, so the call throws before
        // anything is sent.
        if (!attributes.contains(1)) {
            throw new RADIUSException("Digest authentication needs a User-Name.");
        }
        String userName = Util.toUTF8(attributes.getAttribute(1).getData());
        // 16 random bytes give a 32-character lowercase hex nonce. Case matters because the nonce
        // is hashed as text.
        String nonce = Util.toHexString(Rand.nextBytes(new byte[16])).toLowerCase();
        String ha1 = md5Hex(userName + ":" + DEFAULT_REALM + ":" + Util.toUTF8(password));
        String ha2 = md5Hex(DEFAULT_METHOD + ":" + DEFAULT_URI);
        // response = MD5(HA1:nonce:HA2) in lowercase hex, the form without qop, so no cnonce or nc
        // enter the hash.
        String response = md5Hex(ha1 + ":" + nonce + ":" + ha2);

        AttributeList request = new AttributeList(attributes);
        request.add(DIGEST_RESPONSE, response);
        addDigestAttribute(request, REALM, DEFAULT_REALM);
        addDigestAttribute(request, NONCE, nonce);
        addDigestAttribute(request, METHOD, DEFAULT_METHOD);
        addDigestAttribute(request, URI, DEFAULT_URI);
        addDigestAttribute(request, USER_NAME, userName);
        return client.authenticate(request);
    }

    private static void addDigestAttribute(AttributeList request, int type, String value) {
        byte[] text = Util.toUTF8(value);
        // A sub-attribute is a type byte, a length byte counting both header bytes, then the UTF-8
        // text. For example, the 32-character nonce gives 34 bytes.
        byte[] data = new byte[text.length + 2];
        data[0] = (byte) type;
        data[1] = (byte) data.length;
        System.arraycopy(text, 0, data, 2, text.length);
        request.add(DIGEST_ATTRIBUTES, data);
    }

    /**
     * Hashes the UTF-8 bytes with a new MD5 instance and returns 32 lowercase hex characters.
     */
    private static String md5Hex(String text) {
        MessageDigest md5 = DigestProvider.getMD5Digest();
        return Util.toHexString(md5.digest(Util.toUTF8(text))).toLowerCase();
    }
}
