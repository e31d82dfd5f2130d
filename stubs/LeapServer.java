// Stand-in for a RADIUS server's EAP-LEAP (Cisco LEAP) support, which Debian's
// FreeRADIUS lacks. Test helper only: one user/password, bound to 127.0.0.1.
// Run (from the project root):
//   java -cp <bcprov-jdk18on-1.87.jar> stubs/LeapServer.java <port> <user> <password> <secret>
//   e.g. java -cp target/lib/bcprov-jdk18on-1.87.jar stubs/LeapServer.java 1815 bob hello testing123
// BouncyCastle is used only for MD4; MD5, HMAC-MD5 and DES come from the JDK.

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.digests.MD4Digest;

public class LeapServer {
    static final int ACCESS_REQUEST = 1, ACCESS_ACCEPT = 2, ACCESS_REJECT = 3, ACCESS_CHALLENGE = 11;
    static final int STATE = 24, VENDOR_SPECIFIC = 26, EAP_MESSAGE = 79, MESSAGE_AUTHENTICATOR = 80;
    static final int EAP_REQUEST = 1, EAP_RESPONSE = 2, EAP_SUCCESS = 3, EAP_FAILURE = 4;
    static final int EAP_IDENTITY = 1, EAP_LEAP = 17;
    static final int CISCO = 9, CISCO_AVPAIR = 1;
    static final SecureRandom RANDOM = new SecureRandom();
    static final HexFormat HEX = HexFormat.of();

    /** One LEAP conversation, keyed by the State value handed to the client. */
    static class Conversation {
        int stage;               // 1: LEAP challenge sent, 2: EAP-Success sent
        int eapId;               // identifier the client's next EAP packet must carry
        byte[] peerChallenge;    // our 8-byte challenge (step 1)
        byte[] peerResponse;     // client's 24-byte response (step 2)
    }

    /** Reply code, attributes (without Message-Authenticator) and a note for the log. */
    record Answer(int code, ByteArrayOutputStream attributes, String note) {}

    final String user;
    final byte[] secret;
    final byte[] ntHash;
    final byte[] ntHashHash;
    final Map<String, Conversation> conversations = new HashMap<>();
    final Map<String, byte[]> recentReplies = new LinkedHashMap<>() {
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 256;
        }
    };

    /**
     * Knows exactly one user and password, given on the command line, and precomputes the NT hash
     * and its hash once; FreeRADIUS instead looks the user up in its configured user store for
     * each request.
     */
    LeapServer(String user, String password, String secret) {
        this.user = user;
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
        this.ntHash = md4(password.getBytes(StandardCharsets.UTF_16LE));
        this.ntHashHash = md4(ntHash);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: LeapServer <port> <user> <password> <secret>");
            System.exit(2);
        }
        LeapServer server = new LeapServer(args[1], args[2], args[3]);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), loopback)) {
            System.out.println("LEAP stand-in listening on 127.0.0.1:" + args[0] + " for user " + args[1]);
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String from = in.getAddress().getHostAddress() + ":" + in.getPort();
                byte[] reply = server.handle(Arrays.copyOf(in.getData(), in.getLength()), from);
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            }
        }
    }

    byte[] handle(byte[] packet, String from) throws Exception {
        int length = packet.length >= 20 ? u16(packet, 2) : 0;
        if (length < 20 || length > packet.length || packet[0] != ACCESS_REQUEST) {
            System.out.println(from + " dropped: not a well-formed Access-Request");
            return null;
        }
        byte[] request = Arrays.copyOf(packet, length);
        int id = request[1] & 0xff;
        byte[] requestAuth = Arrays.copyOfRange(request, 4, 20);
        String cacheKey = from + "/" + id + "/" + HEX.formatHex(requestAuth);
        byte[] reply = recentReplies.get(cacheKey);
        if (reply != null) {
            System.out.println(from + " Access-Request id=" + id + " -> retransmission, same answer resent");
            return reply;
        }
        Answer answer = answer(request, requestAuth);
        reply = encode(answer.code(), id, requestAuth, answer.attributes().toByteArray());
        recentReplies.put(cacheKey, reply);
        String name = answer.code() == ACCESS_ACCEPT ? "Access-Accept"
                : answer.code() == ACCESS_CHALLENGE ? "Access-Challenge" : "Access-Reject";
        System.out.println(from + " Access-Request id=" + id + " -> " + name + " (" + answer.note() + ")");
        return reply;
    }

    Answer answer(byte[] request, byte[] requestAuth) throws Exception {
        ByteArrayOutputStream eapBuf = new ByteArrayOutputStream();
        byte[] state = null;
        int maOffset = -1;
        for (int pos = 20; pos < request.length; ) {
            int type = request[pos] & 0xff;
            int len = pos + 1 < request.length ? request[pos + 1] & 0xff : 0;
            if (len < 2 || pos + len > request.length) {
                return reject(-1, "malformed attributes");
            }
            if (type == EAP_MESSAGE) {
                eapBuf.write(request, pos + 2, len - 2);
            } else if (type == STATE) {
                state = Arrays.copyOfRange(request, pos + 2, pos + len);
            } else if (type == MESSAGE_AUTHENTICATOR) {
                if (len != 18) {
                    return reject(-1, "bad Message-Authenticator length");
                }
                maOffset = pos + 2;
            }
            pos += len;
        }
        // Message-Authenticator is checked only when present, and a request without one is still
        // handled here; RFC 3579 has a server discard an Access-Request that carries EAP-Message
        // but no Message-Authenticator.
        if (maOffset >= 0) {
            byte[] copy = request.clone();
            Arrays.fill(copy, maOffset, maOffset + 16, (byte) 0);
            if (!MessageDigest.isEqual(hmacMd5(copy), Arrays.copyOfRange(request, maOffset, maOffset + 16))) {
                return reject(-1, "wrong Message-Authenticator");
            }
        }
        byte[] eap = eapBuf.toByteArray();
        if (eap.length < 5 || u16(eap, 2) < 5 || u16(eap, 2) > eap.length) {
            return reject(-1, "no usable EAP-Message");
        }
        eap = Arrays.copyOf(eap, u16(eap, 2));
        int eapCode = eap[0] & 0xff, eapId = eap[1] & 0xff, eapType = eap[4] & 0xff;
        byte[] data = Arrays.copyOfRange(eap, 5, eap.length);
        Conversation c = null;
        if (state != null) {
            c = conversations.remove(HEX.formatHex(state));
            if (c == null) {
                return reject(eapId, "unknown State");
            }
        }

        if (c == null) {
            // Step 1: EAP-Response/Identity -> EAP-Request/LEAP with our challenge.
            if (eapCode != EAP_RESPONSE || eapType != EAP_IDENTITY) {
                return reject(eapId, "expected EAP-Response/Identity");
            }
            String identity = new String(data, StandardCharsets.UTF_8);
            if (!identity.equals(user)) {
                return reject(eapId, "unknown user '" + identity + "'");
            }
            c = new Conversation();
            c.stage = 1;
            c.eapId = (eapId + 1) & 0xff;
            c.peerChallenge = random(8);
            byte[] leapRequest = leap(EAP_REQUEST, c.eapId, c.peerChallenge);
            return challenge(c, leapRequest, "user " + identity + ", LEAP challenge sent");
        }
        if (eapType != EAP_LEAP || eapId != c.eapId || data.length < 3 || data[0] != 1
                || (data[2] & 0xff) != data.length - 3) {
            return reject(eapId, "unexpected EAP packet in stage " + c.stage);
        }
        byte[] value = Arrays.copyOfRange(data, 3, data.length);
        if (c.stage == 1) {
            // Step 2: EAP-Response/LEAP with the client's 24-byte answer -> EAP-Success or reject.
            if (eapCode != EAP_RESPONSE || value.length != 24) {
                return reject(eapId, "expected 24-byte LEAP response");
            }
            if (!MessageDigest.isEqual(value, challengeResponse(c.peerChallenge, ntHash))) {
                return reject(eapId, "wrong password");
            }
            c.stage = 2;
            c.peerResponse = value;
            return challenge(c, new byte[] {EAP_SUCCESS, (byte) eapId, 0, 4}, "password ok, EAP-Success sent");
        }
        // Step 3: EAP-Request/LEAP with the AP challenge -> our response plus the session key.
        if (eapCode != EAP_REQUEST || value.length != 8) {
            return reject(eapId, "expected 8-byte AP challenge");
        }
        byte[] apResponse = challengeResponse(value, ntHashHash);
        byte[] sessionKey = md5(ntHashHash, value, apResponse, c.peerChallenge, c.peerResponse);
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        eapMessage(attrs, leap(EAP_RESPONSE, eapId, apResponse));
        byte[] prefix = "leap:session-key=".getBytes(StandardCharsets.US_ASCII);
        byte[] salted = saltEncrypt(sessionKey, requestAuth);
        ByteArrayOutputStream vsa = new ByteArrayOutputStream();
        vsa.write(new byte[] {0, 0, 0, CISCO, CISCO_AVPAIR, (byte) (2 + prefix.length + salted.length)});
        vsa.write(prefix);
        vsa.write(salted);
        attribute(attrs, VENDOR_SPECIFIC, vsa.toByteArray());
        return new Answer(ACCESS_ACCEPT, attrs, "AP challenge answered, session key sent");
    }

    Answer challenge(Conversation c, byte[] eap, String note) {
        byte[] state = random(16);
        conversations.put(HEX.formatHex(state), c);
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        eapMessage(attrs, eap);
        attribute(attrs, STATE, state);
        return new Answer(ACCESS_CHALLENGE, attrs, note);
    }

    Answer reject(int eapId, String note) {
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        eapMessage(attrs, new byte[] {EAP_FAILURE, (byte) Math.max(eapId, 0), 0, 4});
        return new Answer(ACCESS_REJECT, attrs, note);
    }

    static byte[] leap(int code, int id, byte[] value) {
        byte[] eap = new byte[8 + value.length];
        eap[0] = (byte) code;
        eap[1] = (byte) id;
        eap[2] = (byte) (eap.length >> 8);
        eap[3] = (byte) eap.length;
        eap[4] = EAP_LEAP;
        eap[5] = 1;
        eap[7] = (byte) value.length;
        System.arraycopy(value, 0, eap, 8, value.length);
        return eap;
    }

    static void eapMessage(ByteArrayOutputStream out, byte[] eap) {
        for (int off = 0; off < eap.length; off += 253) {
            attribute(out, EAP_MESSAGE, Arrays.copyOfRange(eap, off, Math.min(off + 253, eap.length)));
        }
    }

    static void attribute(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(value.length + 2);
        out.write(value, 0, value.length);
    }

    /** Builds the reply; Message-Authenticator goes last and is computed before the Response Authenticator. */
    byte[] encode(int code, int id, byte[] requestAuth, byte[] attributes) throws Exception {
        byte[] p = new byte[20 + attributes.length + 18];
        p[0] = (byte) code;
        p[1] = (byte) id;
        p[2] = (byte) (p.length >> 8);
        p[3] = (byte) p.length;
        System.arraycopy(requestAuth, 0, p, 4, 16);
        System.arraycopy(attributes, 0, p, 20, attributes.length);
        p[p.length - 18] = MESSAGE_AUTHENTICATOR;
        p[p.length - 17] = 18;
        System.arraycopy(hmacMd5(p), 0, p, p.length - 16, 16);
        System.arraycopy(md5(p, secret), 0, p, 4, 16);
        return p;
    }

    /** RFC 2548 section 2.4.2 salt encryption: salt + c(1) + c(2) + ... */
    byte[] saltEncrypt(byte[] key, byte[] requestAuth) throws Exception {
        byte[] plain = new byte[(key.length + 1 + 15) / 16 * 16];
        plain[0] = (byte) key.length;
        System.arraycopy(key, 0, plain, 1, key.length);
        byte[] out = new byte[2 + plain.length];
        RANDOM.nextBytes(out);
        out[0] |= (byte) 0x80;
        byte[] b = md5(secret, requestAuth, Arrays.copyOf(out, 2));
        for (int i = 0; i < plain.length; i += 16) {
            if (i > 0) {
                b = md5(secret, Arrays.copyOfRange(out, i - 14, i + 2));
            }
            for (int j = 0; j < 16; j++) {
                out[2 + i + j] = (byte) (plain[i + j] ^ b[j]);
            }
        }
        return out;
    }

    /** RFC 2759 ChallengeResponse: three DES-ECB encryptions under the zero-padded 21-byte hash. */
    static byte[] challengeResponse(byte[] challenge, byte[] hash) throws Exception {
        byte[] padded = Arrays.copyOf(hash, 21);
        byte[] out = new byte[24];
        for (int i = 0; i < 3; i++) {
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(padded, i * 7), "DES"));
            System.arraycopy(des.doFinal(challenge), 0, out, i * 8, 8);
        }
        return out;
    }

    /** Spreads 56 key bits over 8 bytes, 7 bits each, with an odd parity bit in the low bit. */
    static byte[] desKey(byte[] b, int off) {
        long bits = 0;
        for (int i = 0; i < 7; i++) {
            bits = (bits << 8) | (b[off + i] & 0xff);
        }
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++) {
            int v = (int) (bits >>> (49 - 7 * i)) & 0x7f;
            key[i] = (byte) (v << 1 | (Integer.bitCount(v) % 2 == 0 ? 1 : 0));
        }
        return key;
    }

    byte[] hmacMd5(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(secret, "HmacMD5"));
        return mac.doFinal(data);
    }

    static byte[] md5(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        for (byte[] part : parts) {
            md.update(part);
        }
        return md.digest();
    }

    static byte[] md4(byte[] data) {
        MD4Digest md = new MD4Digest();
        md.update(data, 0, data.length);
        byte[] out = new byte[16];
        md.doFinal(out, 0);
        return out;
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xff) << 8 | (b[off + 1] & 0xff);
    }
}
