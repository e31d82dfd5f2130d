package com.brilafen.radclient4;

import com.brilafen.radclient4.attributes.Attribute;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.attributes.Microsoft;
import com.brilafen.radclient4.attributes.VendorSpecific;
import com.brilafen.radclient4.auth.eap.tls.DigestProvider;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.auth.mschap.MSChapV2;
import com.brilafen.radclient4.dictionary.DictionaryRegistry;
import com.brilafen.radclient4.dictionary.RADIUSDictionary;
import com.brilafen.radclient4.radutil.RADIUSEncode;
import com.brilafen.radclient4.radutil.Rand;
import com.brilafen.radclient4.radutil.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A RADIUS client (RFC 2865, RFC 2866) talking UDP to one server. Each request gets a fresh
 * identifier and a random request authenticator; it is sent again as the RetransmissionContext
 * says until a reply comes. A reply whose identifier or Response Authenticator does not match
 * is refused: the request then returns 0 and getErrorString() says why.
 */
public class RADIUSClient {
    private static final int EAP_MESSAGE=79;
    private static final int MESSAGE_AUTHENTICATOR=80;
    private static final int MAX_PACKET=4096;

    private final InetAddress serverAddress;
    private final int serverPort;
    private final byte[] secret;
    private final DatagramSocket socket;
    private RetransmissionContext context;
    private RetransmissionTimer timer;
    private int identifier=Rand.nextUnsignedByte();
    private byte[] authenticator;
    /**
     * The authenticator that the next request must use, set when a User-Password was hidden
     * with it.
     */
    private byte[] nextAuthenticator;
    private AttributeList attributes=new AttributeList();
    private int packetType;
    private int eapPacketIdentifier;
    private String errorString="";
    private boolean debug;
    private PrintWriter debugWriter=new PrintWriter(System.out,true);
    /**
     * The MS-CHAP V2 values that cmpMSCHAP2 checks the server's answer with.
     */
    private byte[] mschap2AuthenticatorChallenge;
    private byte[] mschap2PeerChallenge;
    private byte[] mschap2NtResponse;

    public RADIUSClient(String serverAddress,int serverPort,byte[] secret,RetransmissionContext context)
        throws SocketException,UnknownHostException {
        this(InetAddress.getByName(serverAddress),serverPort,secret,context);
    }

    public RADIUSClient(InetAddress serverAddress,int serverPort,byte[] secret,RetransmissionContext context)
        throws SocketException {
        this.serverAddress=serverAddress;
        this.serverPort=serverPort;
        this.secret=secret.clone();
        this.context=context;
        this.socket=new DatagramSocket();
        this.socket.connect(serverAddress,serverPort);
    }

    /**
     * Replaces the retransmission settings; the duration is given in seconds.
     */
    public void setTimeout(int minimumTimeout,int maximumTimeout,int durationSeconds,int jitter,int count) {
        int duration=durationSeconds>=RetransmissionContext.FOREVER/RetransmissionContext.MILLISECONDS
            ? RetransmissionContext.FOREVER : durationSeconds*RetransmissionContext.MILLISECONDS;
        context=new RetransmissionContext(minimumTimeout,maximumTimeout,duration,jitter,count);
        timer=null;
    }

    public void setDebug(boolean debug) {
        this.debug=debug;
    }

    public boolean getDebugIndicator() {
        return debug;
    }

    public void setDebugWriter(boolean debug,Writer writer) {
        this.debug=debug;
        this.debugWriter=writer instanceof PrintWriter ? (PrintWriter)writer : new PrintWriter(writer,true);
    }

    public Writer getDebugWriter() {
        return debugWriter;
    }

    public void logToDebug(String message) {
        if (debug) {
            debugWriter.println(message);
            debugWriter.flush();
        }
    }

    public void addDictionary(RADIUSDictionary dictionary) {
        DictionaryRegistry.addDictionary(dictionary);
    }

    /**
     * Sends an Access-Request with the attributes and returns the reply's code (2, 3 or 11), or 0
     * for a reply that is refused.
     */
    public int authenticate(AttributeList list) throws ClientSendException,ClientReceiveException {
        byte[] requestAuthenticator=nextAuthenticator!=null ? nextAuthenticator : randomAuthenticator();
        nextAuthenticator=null;
        return transmit(PacketType.ACCESS_REQUEST,list,requestAuthenticator);
    }

    /**
     * Sends an Accounting-Request with the attributes and returns the reply's code, 5 for an
     * Accounting-Response, or 0 for a reply that is refused.
     */
    public int accounting(AttributeList list) throws ClientSendException,ClientReceiveException,SocketException {
        return transmit(PacketType.ACCOUNTING_REQUEST,list,null);
    }

    private byte[] randomAuthenticator() {
        return Rand.nextBytes(new byte[16]);
    }

    /**
     * Builds the request, sends it until a reply from the server arrives or the tries are spent,
     * and checks the reply. A null authenticator means an accounting one (RFC 2866).
     */
    private synchronized int transmit(int code,AttributeList list,byte[] requestAuthenticator)
        throws ClientSendException,ClientReceiveException {
        reset();
        identifier=(identifier+1)&0xff;
        AttributeList sendList=new AttributeList(list);
        sendList.deleteAll(MESSAGE_AUTHENTICATOR);
        if (sendList.contains(EAP_MESSAGE)) {
            sendList.add(MESSAGE_AUTHENTICATOR,new byte[16]);
        }
        byte[] attributeBytes=sendList.toByteArray();
        byte[] packet=new byte[20+attributeBytes.length];
        if (packet.length>MAX_PACKET) {
            throw new ClientSendException("Request of "+packet.length+" bytes is too large");
        }
        packet[0]=(byte)code;
        packet[1]=(byte)identifier;
        packet[2]=(byte)(packet.length>>8);
        packet[3]=(byte)packet.length;
        System.arraycopy(attributeBytes,0,packet,20,attributeBytes.length);
        if (requestAuthenticator!=null) {
            System.arraycopy(requestAuthenticator,0,packet,4,16);
        }
        if (sendList.contains(EAP_MESSAGE)) {
            int offset=packet.length-16;
            System.arraycopy(hmacMD5(packet),0,packet,offset,16);
        }
        if (requestAuthenticator==null) {
            MessageDigest md5=DigestProvider.getMD5Digest();
            md5.update(packet);
            md5.update(secret);
            requestAuthenticator=md5.digest();
            System.arraycopy(requestAuthenticator,0,packet,4,16);
        }
        authenticator=requestAuthenticator;
        if (debug) {
            logToDebug("Sending "+PacketType.getName(code)+" id "+identifier+" to "+serverAddress.getHostAddress()+":"+serverPort
                +"\n"+sendList);
        }

        byte[] reply=exchange(packet);
        return readReply(reply,requestAuthenticator);
    }

    /**
     * Sends the packet and waits for a reply, sending again after each timeout while the timer
     * allows.
     */
    private byte[] exchange(byte[] packet) throws ClientSendException,ClientReceiveException {
        timer=context.createTimer(timer);
        timer.reset();
        byte[] buffer=new byte[MAX_PACKET];
        while (true) {
            try {
                socket.send(new DatagramPacket(packet,packet.length));
            } catch (PortUnreachableException e) {
                // an ICMP error from an earlier try; the wait below counts this one
            } catch (IOException e) {
                throw new ClientSendException("Failed to send to "+serverAddress.getHostAddress()+":"+serverPort,e);
            }
            int timeout=timer.getTimeout();
            try {
                socket.setSoTimeout(Math.max(1,timeout));
                DatagramPacket received=new DatagramPacket(buffer,buffer.length);
                socket.receive(received);
                return Arrays.copyOf(buffer,received.getLength());
            } catch (SocketTimeoutException|PortUnreachableException e) {
                logToDebug("No reply from "+serverAddress.getHostAddress()+":"+serverPort+" after "+timeout+" ms");
            } catch (IOException e) {
                throw new ClientReceiveException(e);
            }
            if (timer.getCount()<=0) {
                throw new ClientReceiveException("No reply from "+serverAddress.getHostAddress()+":"+serverPort
                    +" after "+timer.getAttempts()+" tries");
            }
        }
    }

    /**
     * Checks the reply against the request and keeps its code and attributes.
     */
    private int readReply(byte[] reply,byte[] requestAuthenticator) {
        if (reply.length<20) {
            return refuse("Reply of "+reply.length+" bytes is too short");
        }
        int length=((reply[2]&0xff)<<8)|(reply[3]&0xff);
        if (length<20||length>reply.length) {
            return refuse("Reply length "+length+" does not match the "+reply.length+" bytes received");
        }
        if ((reply[1]&0xff)!=identifier) {
            return refuse("Reply identifier "+(reply[1]&0xff)+" does not match the request's "+identifier);
        }
        byte[] received=Arrays.copyOfRange(reply,4,20);
        MessageDigest md5=DigestProvider.getMD5Digest();
        md5.update(reply,0,4);
        md5.update(requestAuthenticator);
        md5.update(reply,20,length-20);
        md5.update(secret);
        if (!MessageDigest.isEqual(md5.digest(),received)) {
            return refuse("Reply has a bad Response Authenticator (is the shared secret right?)");
        }
        attributes=new AttributeList(reply,20,length);
        packetType=reply[0]&0xff;
        if (attributes.contains(EAP_MESSAGE)) {
            byte[] eapMessage=attributes.getAttribute(EAP_MESSAGE).getData();
            eapPacketIdentifier=eapMessage.length>1 ? eapMessage[1]&0xff : 0;
        }
        if (debug) {
            logToDebug("Received "+PacketType.getName(packetType)+" id "+identifier+"\n"+attributes);
        }
        return packetType;
    }

    private int refuse(String message) {
        errorString=message;
        packetType=0;
        logToDebug("Error: "+message);
        return 0;
    }

    /**
     * HMAC-MD5 of the packet keyed with the secret (RFC 3579 section 3.2).
     */
    private byte[] hmacMD5(byte[] packet) throws ClientSendException {
        try {
            Mac mac=Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(secret,"HmacMD5"));
            return mac.doFinal(packet);
        } catch (Exception e) {
            throw new ClientSendException("HMAC-MD5 is not available",e);
        }
    }

    /**
     * Adds the User-Password, hidden with the authenticator that the next request will carry.
     */
    public void createPAP(byte[] password,AttributeList list) {
        nextAuthenticator=randomAuthenticator();
        list.deleteAll(2);
        list.add(2,RADIUSEncode.encodePAPPassword(password,secret,nextAuthenticator));
    }

    /**
     * Adds a CHAP-Challenge and the CHAP-Password answering it (RFC 2865 section 5.3).
     */
    public void createCHAP(byte[] password,AttributeList list) {
        byte[] challenge=randomAuthenticator();
        byte chapIdentifier=(byte)Rand.nextUnsignedByte();
        MessageDigest md5=DigestProvider.getMD5Digest();
        md5.update(chapIdentifier);
        md5.update(password);
        md5.update(challenge);
        byte[] chapPassword=new byte[17];
        chapPassword[0]=chapIdentifier;
        System.arraycopy(md5.digest(),0,chapPassword,1,16);
        list.deleteAll(3);
        list.deleteAll(60);
        list.add(3,chapPassword);
        list.add(60,challenge);
    }

    /**
     * Adds MS-CHAP-Challenge and MS-CHAP-Response (RFC 2548 sections 2.1.1 and 2.3.2) with the NT
     * response.
     */
    public void createMSCHAP(byte[] password,AttributeList list) throws RADIUSException {
        byte[] challenge=MSChap.createChallenge();
        byte[] response=new byte[50];
        response[0]=(byte)Rand.nextUnsignedByte();
        response[1]=1; // use the NT response
        byte[] ntResponse=new MSChap().NtChallengeResponse(challenge,password,MSChap.PasswordType.PLAINTEXT);
        System.arraycopy(ntResponse,0,response,26,24);
        addMicrosoft(list,Microsoft.MS_CHAP_Challenge,challenge);
        addMicrosoft(list,Microsoft.MS_CHAP_Response,response);
    }

    /**
     * Adds MS-CHAP-Challenge and MS-CHAP2-Response (RFC 2548 section 2.3.2, RFC 2759) and keeps
     * the values that cmpMSCHAP2 needs.
     */
    public void createMSCHAP2(byte[] userName,byte[] password,AttributeList list) throws RADIUSException {
        MSChapV2 msChapV2=new MSChapV2();
        mschap2AuthenticatorChallenge=MSChapV2.createChallenge();
        mschap2PeerChallenge=MSChapV2.createChallenge();
        mschap2NtResponse=msChapV2.GenerateNTResponse(mschap2AuthenticatorChallenge,mschap2PeerChallenge,userName,
            password,MSChap.PasswordType.PLAINTEXT);
        byte[] response=new byte[50];
        response[0]=(byte)Rand.nextUnsignedByte();
        System.arraycopy(mschap2PeerChallenge,0,response,2,16);
        System.arraycopy(mschap2NtResponse,0,response,26,24);
        addMicrosoft(list,Microsoft.MS_CHAP_Challenge,mschap2AuthenticatorChallenge);
        addMicrosoft(list,Microsoft.MS_CHAP2_Response,response);
    }

    /**
     * Checks the MS-CHAP2-Success of the reply against the values createMSCHAP2 used; false when
     * there is none or it does not match.
     */
    public boolean cmpMSCHAP2(byte[] userName,byte[] password,AttributeList reply) throws RADIUSException {
        Attribute[] success=reply.getVendorSpecific(Microsoft.VENDORID,Microsoft.MS_CHAP2_Success);
        if (success.length==0||mschap2NtResponse==null||success[0].getDataLength()<43) {
            return false;
        }
        byte[] authenticatorResponse=Arrays.copyOfRange(success[0].getData(),1,43);
        return new MSChapV2().CheckAuthenticatorResponse(password,MSChap.PasswordType.PLAINTEXT,mschap2NtResponse,
            mschap2PeerChallenge,mschap2AuthenticatorChallenge,userName,authenticatorResponse);
    }

    private static void addMicrosoft(AttributeList list,int type,byte[] value) {
        VendorSpecific vendorSpecific=new VendorSpecific(Microsoft.VENDORID);
        vendorSpecific.add(type,value);
        list.add(vendorSpecific.getAttribute());
    }

    /**
     * Forgets the last reply.
     */
    public void reset() {
        attributes=new AttributeList();
        packetType=0;
        errorString="";
    }

    public void close() {
        socket.close();
    }

    /**
     * The attributes of the last reply.
     */
    public AttributeList getAttributes() {
        return attributes;
    }

    /**
     * The code of the last reply, 0 when there was none or it was refused.
     */
    public int getPacketType() {
        return packetType;
    }

    public String getErrorString() {
        return errorString;
    }

    public byte[] getSecret() {
        return secret;
    }

    /**
     * The request authenticator of the last request.
     */
    public byte[] getAuthenticator() {
        return authenticator;
    }

    /**
     * The identifier of the EAP packet in the last reply that carried one, 0 before any.
     */
    public int getEAPPacketIdentifier() {
        return eapPacketIdentifier;
    }
}
