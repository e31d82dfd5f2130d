/*
 * Names the MPPE encryption types and policy values as enums, and separately gives raw int bit
 * values. The class contains no mapping between the enums and the ints.
 */
package com.brilafen.radclient4.auth.mschap;

public class MS_MPPE_Encryption {

    /**
     * Types of MPPE encryption.
     */
    public enum Types {
        STRONG, MEDIUM, LOW, EITHER,
    }

    /**
     * Values of MPPE policy.
     */
    public enum Policy {
        ALLOWED, REQUIRED,
    }

    public static final int S_FLAG = 0x40;

    public static final int M_FLAG = 0x80;

    public static final int L_FLAG = 0x20;

    /**
     * S_FLAG | L_FLAG
     */
    public static final int BOTH_FLAG = 0x60;

    /**
     * These policy values are separate from the type bits above.
     */
    public static final int ENCRYPTION_ALLOWED = 0x01;
    public static final int ENCRYPTION_REQUIRED = 0x02;

}
