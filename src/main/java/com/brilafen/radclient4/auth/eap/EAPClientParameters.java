/*
 * Holds one user's credentials and settings for a single EAP type. These are the full User-Name
 * sent in RADIUS, the realm-stripped outer identity and inner authentication name, a password with
 * its MS-CHAP form, optional TLS settings, and the attributes added to every request. A
 * ClientLayer registers it under its EAP type, links itself back through setClientLayer, and reads
 * the names and common list while building requests. clean() and close() wipe the held values once
 * the conversation is over.
 */
package com.brilafen.radclient4.auth.eap;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.tls.TLSClientParameters;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.radutil.Util;

public
class EAPClientParameters implements EAPParameters {
    /**
     * Aliases for the MS-CHAP password forms accepted by setPassword.
     */
    public static final MSChap.PasswordType PLAINTEXT = MSChap.PasswordType.PLAINTEXT;
    public static final MSChap.PasswordType NTHASH = MSChap.PasswordType.NTHASH;
    private byte[] userName; // full user name, including any realm
    private byte[] outerIdentity; // for EAP outer identity
    private byte[] authenticationName; // inner identity; used internally as user name in EAP conversation
    private byte[] password;
    private MSChap.PasswordType passwordType;
    private EAPType eapType;
    private ClientLayer clientLayer;
    /**
     * Set and read by other code through the setters below; this class only stores them and resets
     * them in clean().
     */
    private boolean innerSuccess = false;
    private boolean outerSuccess = false;
    private AttributeList commonList;
    private TLSClientParameters tlsParameters;
    private PublicState publicState = PublicState.NONE;

    /*
     * The user name, stripped of its realm, serves as both outer identity and authentication name.
     */
    public
    EAPClientParameters(byte[] userName, AttributeList commonList) throws IllegalArgumentException {
        if ((userName == null) || (userName.length == 0)) {
            throw new IllegalArgumentException("User-Name cannot be empty.");
        }
        // Stored without copying, so clean() hands the caller's own array to Util.clean.
        this.userName = userName; // sent as User-Name in RADIUS requests
        this.outerIdentity = stripRealm(userName);
        // Both identities refer to the same array, so clean() passes it to Util.clean twice.
        this.authenticationName = this.outerIdentity;
        this.commonList = commonList.copy();
        // The type starts at 0; ClientLayer.add keys on the type held at registration, so
        // setEAPType must come first.
        eapType = new EAPType(0);
    }

    /**
     * Takes separate outer and inner identities, each with its realm removed. Unlike the
     * single-name form, this one requires a non-empty common list and leaves the EAP type null
     * until setEAPType is called.
     */
    public
    EAPClientParameters(byte[] userName, byte[] phase2Identity, AttributeList commonList) throws IllegalArgumentException {
        if ((userName == null) || (userName.length == 0)) {
            throw new IllegalArgumentException("User-Name cannot be empty.");
        }
        this.userName = userName; // sent as User-Name in RADIUS requests
        this.outerIdentity = stripRealm(userName); // outer identity for EAP

        if ((phase2Identity == null) || (phase2Identity.length == 0)) {
            throw new IllegalArgumentException("Inner Identity value cannot be empty.");
        }
        this.authenticationName = stripRealm(phase2Identity);

        if ((commonList == null) || (commonList.size() == 0)) {
            throw new IllegalArgumentException("Accept Attribute list cannot be empty.");
        }
        this.commonList = commonList.copy();
    }

    public final void
    setPassword(byte[] password, MSChap.PasswordType type) {
        // Kept by reference, not copied, so clean() works on the caller's array.
        this.password = password;
        this.passwordType = type;
    }

    public final MSChap.PasswordType
    getPasswordType() {
        return passwordType;
    }

    public final byte[]
    getPassword() {
        return password;
    }

    public void
    setTLSParameters(TLSClientParameters parameters) {
        this.tlsParameters = parameters;
    }

    public TLSClientParameters
    getTLSParameters() {
        return tlsParameters;
    }

    @Override
    public EAPType
    getEAPType() {
        return eapType;
    }

    @Override
    public Entity
    getEntity() {
        return Entity.Client;
    }

    @Override
    public void
    setEAPType(EAPType eapType) {
        this.eapType = eapType;
    }

    public byte[]
    getUserName() {
        return userName;
    }

    public byte[]
    getOuterIdentity() {
        return outerIdentity;
    }

    public byte[]
    getAuthenticationName() {
        return authenticationName;
    }

    public void
    setInnerSuccess(boolean b) {
        innerSuccess = b;
    }

    public boolean
    isInnerSuccess() {
        return innerSuccess;
    }

    public void
    setOuterSuccess(boolean b) {
        outerSuccess = b;
    }

    public boolean
    isOuterSuccess() {
        return outerSuccess;
    }

    public AttributeList
    getCommonList() {
        return commonList;
    }

    public void
    close() {
        clean();
    }

    public void
    clean() {
        Util.clean(userName);
        Util.clean(outerIdentity);
        Util.clean(authenticationName);
        Util.clean(password);
        eapType = EAPType.TYPE.UNDEFINED.getType();
        innerSuccess = false;
        outerSuccess = false;

        if (tlsParameters != null) {
            tlsParameters.clean();
        }

        commonList.clean();
    }

    public byte[]
    stripRealm(byte[] byteArray) {
        if (byteArray == null) {
            return byteArray;
        }

        // keep everything before the first '@'
        int atIndex = byteArray.length;
        byte at = (byte) '@';
        int len = byteArray.length;
        for (int i = 0; i < len; i++) {
            if (byteArray[i] == at) {
                atIndex = i;
                break;
            }
        }

        byte[] newByteArray = new byte[atIndex];
        if (atIndex > 0) {
            System.arraycopy(byteArray, 0, newByteArray, 0, atIndex);
        }

        return newByteArray;
    }

    public void
    setClientLayer(ClientLayer clientLayer) {
        this.clientLayer = clientLayer;
    }

    public ClientLayer
    getClientLayer() {
        return clientLayer;
    }

    public void
    setPublicState(PublicState publicState) {
        this.publicState = publicState;
    }

    public PublicState
    getPublicState() {
        return publicState;
    }
}
