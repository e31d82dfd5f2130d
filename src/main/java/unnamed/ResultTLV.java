package unnamed;

import com.brilafen.radclient4.auth.eap.EAPPacket;

/**
 * The client's answer to the server's Result TLV in PEAPv0: an EAP-Response of type EAP-TLV (33)
 * holding a mandatory Result TLV with the status.
 */
public final class ResultTLV {
    public static byte[] success(final int identifier) {
        return build(identifier, TLV.SUCCESS);
    }

    public static byte[] failure(final int identifier) {
        return build(identifier, TLV.FAILURE);
    }

    private static byte[] build(final int identifier, final int status) {
        return new byte[] {EAPPacket.RESPONSE, (byte) identifier, 0, 11, 33, (byte) 0x80, TLV.RESULT, 0, 2, 0, (byte) status};
    }
}
