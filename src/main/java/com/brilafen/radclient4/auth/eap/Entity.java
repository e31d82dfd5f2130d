/*
 * Names the two EAP roles; toString returns the constant name.
 */
package com.brilafen.radclient4.auth.eap;

public enum Entity {
    Server, Client;

    public final String getName() {
        return name();
    }

    @Override
    public final String toString() {
        return getName();
    }
}
