package com.brilafen.radclient4.auth.eap;

/**
 * Settings of one EAP method, as the EAP layer and the method handlers see them.
 */
public interface EAPParameters {
    void setEAPType(EAPType eapType);

    EAPType getEAPType();

    Entity getEntity();
}
