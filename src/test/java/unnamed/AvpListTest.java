package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.VendorSpecific;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.client.EapTlsClient;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.AuthType;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.TTLSClientParameters;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.auth.mschap.MSChapV2;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/**
 * RFC 5281 AVP encoding against bytes worked out by hand, and the inner MS-CHAP-V2 check of
 * MS-CHAP2-Success.
 */
class AvpListTest {
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] USER = "alice".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PASSWORD = "clientPass".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] CHALLENGE = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
    // User-Name: code 1, M, length 13, "alice", 3 padding bytes.
    // MS-CHAP-Challenge: code 11, V+M, length 28, vendor 311, 16 bytes, no padding.
    private static final byte[] ENCODED = HEX.parseHex("00000001" + "4000000d" + "616c696365000000"
            + "0000000b" + "c000001c" + "00000137" + "000102030405060708090a0b0c0d0e0f");

    @Test
    void encodesAttributesAsAvps() {
        AttributeList list = new AttributeList();
        list.add(1, USER);
        VendorSpecific microsoft = new VendorSpecific(311);
        microsoft.add(11, CHALLENGE);
        list.add(microsoft.getAttribute());
        assertArrayEquals(ENCODED, new AvpList(list).toBytes());
    }

    @Test
    void decodesAvpsAsAttributes() {
        AttributeList list = new AvpList(ENCODED).toAttributeList();
        assertEquals(2, list.size());
        assertArrayEquals(USER, list.getAttribute(1).getData());
        assertArrayEquals(CHALLENGE, list.getVendorSpecific(311, 11)[0].getData());
    }

    @Test
    void carriesALongEapMessageWhole() {
        AttributeList list = new AttributeList();
        list.add(79, new byte[300]);
        byte[] encoded = new AvpList(list).toBytes();
        assertArrayEquals(HEX.parseHex("0000004f" + "40000134"), Arrays.copyOf(encoded, 8));
        assertEquals(308, encoded.length);
        assertEquals(300, new AvpList(encoded).toAttributeList().getAttribute(79).getDataLength());
    }

    @Test
    void checksTheAuthenticatorResponse() throws Exception {
        Object client = runInnerMsChapV2(PASSWORD, PublicState.COMPLETE);
        AvpList acknowledgement = (AvpList) call(client, "getResponse");
        assertTrue(acknowledgement.hasAttributeList());
        // EAP-Response, identifier 0 (set when sent), length 6, type TTLS, flags 0.
        assertArrayEquals(HEX.parseHex("020000061500"), acknowledgement.getAttributeList().getAttribute(79).getData());
        assertNull(call(runInnerMsChapV2("wrong".getBytes(StandardCharsets.US_ASCII), PublicState.FAIL), "getResponse"));
        assertTrue(PublicState.FAIL.getMessage().contains("wrong authenticator response"));
    }

    /** Both rounds, with an MS-CHAP2-Success the server makes from its password (ident 0x2a). */
    private static Object runInnerMsChapV2(byte[] serverPassword, PublicState expected) throws Exception {
        AttributeList common = new AttributeList();
        common.add(32, "nas");
        TTLSClientParameters parameters = new TTLSClientParameters(USER, USER, common);
        parameters.setAuthentication(AuthType.MSCHAPV2, PASSWORD);
        Constructor<?> constructor = Class.forName("com.brilafen.radclient4.auth.eap.tls.ttls.client.MSCHAPV2InnerClient")
                .getDeclaredConstructor(EapTlsClient.class);
        constructor.setAccessible(true);
        Object client = constructor.newInstance(new EapTlsClient());
        byte[] derived = Arrays.copyOf(CHALLENGE, 33);
        derived[16] = 0x2a;
        call(client, "initialize", parameters, call(parameters, "getAuthentication"), derived);
        assertEquals(PublicState.CONTINUE, call(client, "process", (Object) null));
        AttributeList sent = ((AvpList) call(client, "getResponse")).toAttributeList();
        byte[] response = sent.getVendorSpecific(311, 25)[0].getData();
        byte[] peerChallenge = Arrays.copyOfRange(response, 2, 18);
        byte[] ntResponse = Arrays.copyOfRange(response, 26, 50);
        assertArrayEquals(ntResponse, new MSChapV2().GenerateNTResponse(CHALLENGE, peerChallenge, USER, PASSWORD,
                MSChap.PasswordType.PLAINTEXT));
        byte[] authenticator = new MSChapV2().GenerateAuthenticatorResponse(serverPassword,
                MSChap.PasswordType.PLAINTEXT, ntResponse, peerChallenge, CHALLENGE, USER);
        byte[] success = new byte[43];
        success[0] = 0x2a;
        System.arraycopy(authenticator, 0, success, 1, 42);
        AvpList reply = new AvpList();
        reply.add(new Avp(26, 0x40, 311).setData(success));
        assertEquals(expected, call(client, "process", reply));
        return client;
    }

    /** Calls a method by name; the inner client and the settings are package-private. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
