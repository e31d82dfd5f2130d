/*
 * Drives TlsFragmenter against a UDP peer in this test that plays a RADIUS server. With a 100-byte
 * EAP data limit, the client sends a 250-byte TLS message, receives a 150-byte message that the
 * peer splits in two, and then sends exactly 100 bytes. The peer thread answers each
 * Access-Request with the next canned EAP packet from replies. For each request it records the
 * EAP-TLS flags, the declared message length and the data length, so the final list shows the
 * fragment sequence. Each record is added before the reply goes out, so once the last send
 * returns, all five records are in the list.
 */
package com.brilafen.radclient4.auth.eap.tls.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.TimeoutContext;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.ClientLayer;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.tls.TLSClientParameters;
import com.brilafen.radclient4.auth.eap.tls.TlsPacket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * EAP-TLS fragmenting and joining around the maximum size, against a RADIUS peer in this test
 * that answers each request with the next EAP packet it is given.
 */
class TlsFragmenterTest {
    private static final byte[] SECRET = "secret".getBytes();
    private final List<String> received = new ArrayList<>();

    @Test
    void fragmentsAndJoinsAroundTheMaximum() throws Exception {
        // At a 100-byte limit, 250 bytes gives fragments of 100, 100 and 50. Only the first
        // carries the L flag and the length 250, and every fragment but the last carries M.
        byte[] clientData = new byte[250];
        Arrays.fill(clientData, (byte) 1);
        byte[] serverData = new byte[150];
        Arrays.fill(serverData, 0, 100, (byte) 2);
        // The order follows the client's requests. Two acks answer the first two client fragments.
        // The server's first fragment (flags 0xC0, length 150) answers the last client fragment.
        // Its remaining 50 bytes answer the client's empty ack, and the final ack answers the
        // 100-byte send.
        byte[][] replies = {ack(), ack(), server(0xC0, 150, Arrays.copyOf(serverData, 100)),
            server(0, 0, Arrays.copyOfRange(serverData, 100, 150)), ack()};
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> answer(peer, replies)).start();
            RADIUSClient client = new RADIUSClient(InetAddress.getLoopbackAddress(), peer.getLocalPort(), SECRET,
                TimeoutContext.SINGLE_PACKET.getContext());
            AttributeList common = new AttributeList();
            common.add(1, "bob");
            TLSAuthClientParameters parameters = new TLSAuthClientParameters("bob".getBytes(), common);
            TLSClientParameters tlsParameters = new TLSClientParameters();
            tlsParameters.setMaximumEAPDataSize(100);
            parameters.setTLSParameters(tlsParameters);
            parameters.setClientLayer(new ClientLayer(client));
            TlsFragmenter fragmenter = new TlsFragmenter(client, parameters);

            fragmenter.send(clientData);
            TlsMessage message = fragmenter.receive();
            assertFalse(fragmenter.hasError(), fragmenter.getError());
            assertArrayEquals(serverData, message.getData());
            // 100 bytes equals the limit, so it goes as one unfragmented packet with neither L nor
            // M, recorded as "0 0 100".
            fragmenter.send(new byte[100]);
            assertFalse(fragmenter.hasError(), fragmenter.getError());
        }
        // flags, TLS message length and data length of each EAP-TLS response the peer received
        assertEquals(List.of("c0 250 100", "40 0 100", "0 0 50", "0 0 0", "0 0 100"), received);
    }

    private static byte[] ack() {
        return server(0, 0, new byte[0]);
    }

    private static byte[] server(int flags, int length, byte[] data) {
        // Builds an EAP-Request with identifier 5 and type 13 (EAP-TLS), and keeps only the
        // EAP-Message (attribute 79) bytes, which the peer wraps in its own reply.
        return new TlsPacket(EAPPacket.REQUEST, 5, 13, flags, length, data).toAttributeList().getAttribute(79).getData();
    }

    /** Answers each Access-Request with an Access-Challenge carrying the next reply. */
    private void answer(DatagramSocket peer, byte[][] replies) {
        try {
            for (byte[] eap : replies) {
                DatagramPacket request = new DatagramPacket(new byte[4096], 4096);
                peer.receive(request);
                byte[] packet = Arrays.copyOf(request.getData(), request.getLength());
                // Attributes start after the 20-byte RADIUS header.
                TlsPacket sent = new TlsPacket(new AttributeList(packet, 20, packet.length));
                received.add(Integer.toHexString(sent.getFlags()) + " " + messageLength(packet) + " " + sent.getData().length);
                AttributeList attributes = new AttributeList();
                attributes.add(79, eap);
                byte[] body = attributes.toByteArray();
                byte[] reply = new byte[20 + body.length];
                // Code 11 is Access-Challenge; the identifier is copied so the client can pair the
                // reply with its request.
                reply[0] = 11;
                reply[1] = packet[1];
                // Only the low length byte is written and byte 2 stays zero, so a reply must stay
                // under 256 bytes. The largest here, with 100 data bytes, is 20 + 2 + 110 = 132.
                reply[3] = (byte) reply.length;
                // The Response Authenticator is MD5 over the reply, holding the request's
                // authenticator in bytes 4 to 19, followed by the secret; digest(SECRET) feeds the
                // secret in before finishing.
                System.arraycopy(packet, 4, reply, 4, 16);
                System.arraycopy(body, 0, reply, 20, body.length);
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(reply);
                System.arraycopy(md5.digest(SECRET), 0, reply, 4, 16);
                peer.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            }
        } catch (Exception e) {
            // A failure is recorded in received, so the final assertEquals shows it instead of the
            // thread ending quietly.
            received.add(e.toString());
        }
    }

    /** The 4-byte TLS message length of a request whose EAP-TLS L flag is set, else 0. */
    private static int messageLength(byte[] packet) throws Exception {
        byte[] eap = new AttributeList(packet, 20, packet.length).getAttribute(79).getData();
        // In the EAP packet, byte 5 holds the flags and bytes 6 to 9 hold the big-endian message
        // length. Reading them as hex turns 00 00 00 fa into 250.
        return (eap[5] & 0x80) == 0 ? 0 : Integer.parseInt(HexFormat.of().formatHex(eap, 6, 10), 16);
    }
}
