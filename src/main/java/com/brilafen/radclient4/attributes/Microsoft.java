package com.brilafen.radclient4.attributes;

/**
 * The Microsoft vendor id and the numbers of its vendor-specific attributes (RFC 2548) that
 * this client sends or reads. Their names are in DefaultDictionary.
 */
public class Microsoft {
    public static final int VENDORID = 311;

    public static final int MS_CHAP_Response = 1;
    public static final int MS_CHAP_Challenge = 11;
    public static final int MS_CHAP2_Response = 25;
    public static final int MS_CHAP2_Success = 26;
}
