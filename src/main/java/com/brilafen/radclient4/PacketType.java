package com.brilafen.radclient4;

/**
 * The RADIUS packet codes (RFC 2865, RFC 2866, RFC 5176) and their names.
 */
public class PacketType {
    public static final int ACCESS_REQUEST=1;
    public static final int ACCOUNTING_REQUEST=4;

    /**
     * The name of a packet code, e.g. 2 gives "Access-Accept"; an unknown code gives
     * "Unknown (code)".
     */
    public static String getName(int code) {
        switch (code) {
            case 1: return "Access-Request";
            case 2: return "Access-Accept";
            case 3: return "Access-Reject";
            case 4: return "Accounting-Request";
            case 5: return "Accounting-Response";
            case 11: return "Access-Challenge";
            case 12: return "Status-Server";
            case 13: return "Status-Client";
            case 40: return "Disconnect-Request";
            case 41: return "Disconnect-ACK";
            case 42: return "Disconnect-NAK";
            case 43: return "CoA-Request";
            case 44: return "CoA-ACK";
            case 45: return "CoA-NAK";
            default: return "Unknown ("+code+")";
        }
    }
}
