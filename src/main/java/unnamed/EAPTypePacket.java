package unnamed;

import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.Entity;

/**
 * An EAP packet of a method whose data is laid out as MS-CHAPv2's (RFC draft-kamath-pppext-eap-mschapv2):
 * an opcode, an identifier, a two-byte length counting from the opcode, then the opcode's data.
 */
public class EAPTypePacket extends EAPPacket {

    /**
     * EAP-MSCHAPv2, the type of a packet made from an identifier alone.
     */
    private static final int MSCHAPV2 = 26;

    public EAPTypePacket(int code, int identifier, int type, byte[] data) {
        super(code, identifier, type, data);
    }

    public EAPTypePacket(int identifier) {
        super(EAPPacket.REQUEST, identifier, MSCHAPV2, null);
    }

    /**
     * A packet of this one's type and identifier carrying the opcode and its data; a response
     * when the entity is the client, a request when it is the server.
     */
    public final EAPPacket buildPacket(int opcode, byte[] payload, Entity entity) {
        final int payloadLength = payload == null ? 0 : payload.length;
        final int length = 4 + payloadLength;
        final byte[] data = new byte[length];
        data[0] = (byte) opcode;
        data[1] = (byte) getPacketIdentifier();
        data[2] = (byte) (length >> 8);
        data[3] = (byte) length;
        if (payloadLength > 0) {
            System.arraycopy(payload, 0, data, 4, payloadLength);
        }
        final int code = entity == Entity.Client ? EAPPacket.RESPONSE : EAPPacket.REQUEST;
        return new EAPPacket(code, getPacketIdentifier(), getType(), data);
    }
}
