/*
 * Runs the client side of PEAP: it builds an outer TLS tunnel through EapTlsClient from the
 * initial EAP packet, then drives a state machine for the inner exchange inside it. The inner
 * exchange goes through identity, MS-CHAPv2 challenge and response, a check of the server's
 * authenticator response, the Result TLV and the final EAP Success. Each runState call builds the
 * outgoing message for the current state and advances the state. exchangeTlsData then sends that
 * message through the tunnel and returns the decrypted reply, which becomes the next input. The
 * outcome is shared through the PublicState held in the parameters, and the loop goes on only
 * while it is CONTINUE. setParameters and setInitialEAPPacket must be called before authenticate,
 * which also uses the RADIUSClient given to the constructor.
 */
package com.brilafen.radclient4.auth.eap.tls.peap.client;

import com.brilafen.misc.ByteReader;
import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.eap.EAPException;
import com.brilafen.radclient4.auth.eap.EAPPacket;
import com.brilafen.radclient4.auth.eap.EAPParameters;
import com.brilafen.radclient4.auth.eap.EAPType;
import com.brilafen.radclient4.auth.eap.Entity;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.tls.TLSClientParameters;
import com.brilafen.radclient4.auth.eap.tls.client.TLSAuthClientParameters;
import com.brilafen.radclient4.auth.eap.tls.client.EapTlsClient;
import com.brilafen.radclient4.auth.eap.tls.client.TlsMessage;
import com.brilafen.radclient4.auth.eap.tls.TLSPacketBuilder;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.auth.mschap.MSChapV2;

import java.io.IOException;
import java.net.SocketException;

import unnamed.TLV;
import unnamed.TLVReader;
import unnamed.ResultTLV;

public final class PEAPClient
  implements EAPTypeHandler
{
  /**
   * The type value from here goes into the start packet built in CLIENT_SEND_START.
   */
  public static EAPType getEAPType()
  {
    return new EAPType(25);
  }
  
  /**
   * The states run in the order they are declared; runState moves to the next one after queuing
   * each outgoing message.
   */
  enum ClientState
  {
    CLIENT_SEND_START, 
    SERVER_IDENTITY_REQUEST, 
    SERVER_CHALLENGE, 
    SERVER_S_RESPONSE, 
    SERVER_CHECK_SUCCESS, 
    SERVER_COMPLETE;
    
    private ClientState() {}
    
    @Override
    public final String toString()
    {
      // For example SERVER_S_RESPONSE prints as SERVER-S-RESPONSE, as in the unknown-state error
      // text.
      return name().replace('_', '-');
    }
  }
  
  private boolean debug;
  /**
   * A new tunnel is created on each authenticate call, and all inner data is encoded and decoded
   * through it.
   */
  private EapTlsClient tlsClient;
  private RADIUSClient radiusClient;
  /**
   * Refreshed from radiusClient at the start of every runState, and used for MS-CHAPv2 packets,
   * wrapped responses and Result TLVs.
   */
  private int packetIdentifier;
  private EAPPacket initialPacket;
  private TLSClientParameters tlsParameters;
  private PEAPClientParameters parameters;
  private ClientState state = ClientState.CLIENT_SEND_START;
  /**
   * The server challenge is set in SERVER_CHALLENGE, and ntResponse and clientChallenge are set in
   * createChallengeResponse. All three are read in SERVER_S_RESPONSE to verify the server, so
   * those states must run in that order.
   */
  private byte[] serverChallenge;
  private MSChapV2 msChapV2;
  private byte[] authenticatorResponse;
  private byte[] ntResponse;
  private byte[] clientChallenge;
  
  public PEAPClient() 
  {
  }
  
  public PEAPClient(RADIUSClient radiusClient)
  {
    this.radiusClient = radiusClient;
    // The debug flag is copied once here, so later changes to the client's indicator are not seen.
    this.debug = radiusClient.getDebugIndicator();
  }
  
  @Override
  public final void setInitialEAPPacket(EAPPacket eapPacket) {
	    this.initialPacket = eapPacket;
	    this.packetIdentifier = eapPacket.getPacketIdentifier();
	  }
  
  @Override
  public final void setParameters(EAPParameters eapParameters)
  {
    // The cast throws ClassCastException for any other parameter type. Setting CONTINUE is what
    // lets the authenticate loop start.
    this.parameters = ((PEAPClientParameters)eapParameters);
    this.tlsParameters = this.parameters.getTLSParameters();
    this.parameters.setPublicState(PublicState.CONTINUE);
  }
    
  @Override
  public final PublicState authenticate()
    throws ClientSendException, SocketException, ClientReceiveException, EAPException, IOException, RADIUSException
  {
    PEAPMessage nextMessage;
    PEAPMessage message;
    if (this.parameters == null)
    {
      throw new EAPException("EAP-PEAP: Missing PEAPClientParameters.");
    }
    // The MSChapV2 helper is created once and kept across later authenticate calls.
    if (this.msChapV2 == null)
    {
      this.msChapV2 = new MSChapV2();
    }
    try
    {
      // The tunnel is set up and its handshake run before any inner step. Any exception here,
      // including a missing initial packet, becomes an ERROR state that is returned at once.
      this.tlsClient = new EapTlsClient(this.radiusClient);
      TLSAuthClientParameters tlsAuthParameters = new TLSAuthClientParameters(this.parameters.getUserName(), this.parameters.getAuthenticationName(), this.parameters.getCommonList());
        tlsAuthParameters.setTLSParameters(this.tlsParameters);
        tlsAuthParameters.setEAPType(this.parameters.getEAPType());
        tlsAuthParameters.setClientLayer(this.parameters.getClientLayer());
              
            this.tlsClient.setParameters(tlsAuthParameters);
            this.tlsClient.getTlsEngine();
            if(this.initialPacket == null)
                throw new EAPException("EAP-PEAP: Missing initial EAP message.");
            this.tlsClient.setInitialEAPPacket(this.initialPacket);
            this.tlsClient.authenticate();
    }
        catch(Exception exception)
        {
            return errorWithCause("Error creating the TLSClient", exception);
        }
        // The first message holds only the initial packet and no data, so runState starts in
        // CLIENT_SEND_START.
        message = new PEAPMessage(initialPacket);
        // fail, error and complete all move the public state off CONTINUE, which ends the loop.
        while(shouldContinue())
        {
            nextMessage = runState(message);
            // Once SERVER_CHECK_SUCCESS has moved the state to SERVER_COMPLETE, the last RADIUS
            // reply attributes are turned into an EAP packet so runState can check for EAP
            // Success, whatever the public state now is.
            if(state == ClientState.SERVER_COMPLETE)
            {
                EAPPacket packet = new EAPPacket(radiusClient.getAttributes());
                message = new PEAPMessage(packet);
                runState(message);
                break;
            }
            message.clean();
            message = nextMessage;
        }
        // a failed state step leaves no message to clean
        if (message != null)
        {
            message.clean();
        }
        return parameters.getPublicState();
  }
  
  /**
   * Builds and sends the reply for the current state, then returns the decoded server reply. It
   * returns null after setting FAIL or ERROR when a step cannot go on.
   */
  private PEAPMessage runState(PEAPMessage message)
    throws ClientSendException, SocketException, ClientReceiveException, EAPException, IOException
  {
    int result = 0;
    byte[] data = null;
    byte[] response = null;
    EAPPacket packet = null;
    
    PEAPMessage outMessage;
    this.packetIdentifier = this.radiusClient.getEAPPacketIdentifier();

    if (message.hasData()) {
      data = message.getData();
    }
    if (message.hasEapPacket()) {
      packet = message.getEAPPacket();
    }
    
    // If the first message already carries tunnel data, the start step is skipped and that data is
    // read as the identity request.
    if((state == ClientState.CLIENT_SEND_START)&&(message.hasData()))
    	state = ClientState.SERVER_IDENTITY_REQUEST;
    // A server that refuses the MS-CHAPv2 response answers with its Result TLV, a whole EAP
    // Request, instead of the MS-CHAPv2 Success.
    if((state == ClientState.SERVER_S_RESPONSE)&&(data[0] == EAPPacket.REQUEST))
    	state = ClientState.SERVER_CHECK_SUCCESS;

    switch (state)
    {
    case CLIENT_SEND_START: 
      
        logToDebug("Sending PEAP START.");
        TLSPacketBuilder packetBuilder = new TLSPacketBuilder();
        AttributeList attributes=packetBuilder.createStart(Entity.Client,getEAPType().getType());
        outMessage = new PEAPMessage(new EAPPacket(attributes));            
        state = ClientState.SERVER_IDENTITY_REQUEST;
        break;            
      
    case SERVER_IDENTITY_REQUEST: 
      logToDebug("SERVER_IDENTITY_REQUEST");
      // The last byte of the request must be EAP type 1 (Identity). Only the payload of the
      // Identity Response is sent through the tunnel, not the full packet.
      if (data[data.length - 1] == 1)
      {
        logToDebug("Sending EAP Identity: " + new String(this.parameters.getAuthenticationName()));
        packet = new EAPPacket(EAPPacket.RESPONSE, 0, 1, this.parameters.getAuthenticationName());
        
        outMessage = new PEAPMessage(packet.getPayloadData());
        this.state = ClientState.SERVER_CHALLENGE;
      }
      else
      {
        error("Identity request is malformed.");
        return null;
      }
      break;
    case SERVER_CHALLENGE: 
      // The server's inner data is wrapped in a Response packet with the current identifier so
      // MSCHAPV2Packet can parse it. A parse failure sets ERROR.
      EAPPacket challengePacket = wrapData(data);
      com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2Packet challenge = null;
      try
      {
          //Converting EAPPacket to MSCHAPV2Packet
        challenge = new com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2Packet(challengePacket);
      } catch (EAPException exception) {
    	  error("Failed to run the PEAPClient: " + exception.getMessage());
    	  return null;
      }
        
      this.serverChallenge = challenge.getServerChallenge();
      challenge.getName();
      this.parameters.getPublicState();
      if (packet != null)
      {
        packet.clean();
      }
        
      byte[] challengeResponse = createChallengeResponse();
      // createChallengeResponse returns null after setting ERROR, and this check stops before a
      // null payload is wrapped.
      if(!shouldContinue())
          return null;
      outMessage = new PEAPMessage(challengeResponse);
      state = ClientState.SERVER_S_RESPONSE;
          
      break;
    case SERVER_S_RESPONSE: 
      try
      {
        challengePacket = wrapData(data);
        com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2Packet responsePacket = new com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2Packet(challengePacket);
      
        this.authenticatorResponse = responsePacket.getAuthenticatorResponse();
        byte[] password = this.parameters.getPassword();
        MSChap.PasswordType passwordType = this.parameters.getPasswordType();
        // Recomputes the expected authenticator response from the password and the stored
        // challenges and NT response, and compares it with the server's.
        boolean valid = this.msChapV2.CheckAuthenticatorResponse(password, passwordType, this.ntResponse, this.clientChallenge, this.serverChallenge, this.parameters.getAuthenticationName(), this.authenticatorResponse);
       
        responsePacket.clean();
        result = valid ? 1 : 0;
      }catch (EAPException exception) {
        errorWithCause("Checking S-Response", exception);
        return null;
      }
        
      // On a failed check FAIL is set, but the failure reply is still sent; the loop then stops
      // because the state is no longer CONTINUE.
      if (result != 0)
      {
        response = new byte[] { 26, 3 };
      }
      else
      {
        fail("Server authenticator response is not valid.");
        response = new byte[] { 26, 4 };
      }
      outMessage = new PEAPMessage(response);
      state = ClientState.SERVER_CHECK_SUCCESS;
      break;
    case SERVER_CHECK_SUCCESS: 
      new TLV();
      TLV tlv = null;
      
      ByteReader reader;
      int extensionType;
      // The data is read as a header of five bytes: code, identifier, a 16-bit length and a type.
      // The length counts that header, so a length of 11 leaves a 6-byte TLV block.
      if ((extensionType = (reader = new ByteReader(data)).readUnsignedByte()) != 1)
      {
        fail("Extension type  of " + extensionType + " is not expected");
        result = 0;
      }
      else
      {
        reader.readUnsignedByte(); 
        int length = reader.readShort() & 0xFFFF;
        reader.readUnsignedByte(); 
        // The length < 5 test keeps length - 5 from going negative when the block array is sized.
        if ((length < 5) || (reader.available() < length - 5))
        { 
          fail("TLV block length is too short - expecting " + length + " found " + reader.available());
          result = 0;
        }
        else
        {
          byte[] block = new byte[length - 5];
          reader.read(block);
          // Success needs the first inner TLV to have type 3, status 1 and the mandatory flag set.
          // With no TLV at all, tlv stays null and the flag stays 0.
          byte[] tlvData = new TLVReader(block).unwrap();
          
          TLVReader tlvReader = new TLVReader(tlvData);
          int resultFlag = (tlvReader.hasNext()) && ((tlv = tlvReader.next()).getType() == 3) && (tlv.getStatus() == 1) ? 1 : 0;
          if ((tlv != null) && (!tlv.isMandatory()))
          {
            fail("Required TLV is not mandatory ");
            result = 0;
          }
          else
          {
            result = resultFlag;
          }
        }
      }
      // A success or failure Result TLV goes back either way, so the server always gets an answer
      // before SERVER_COMPLETE.
      if (result != 0)
      {
        response = ResultTLV.success(this.packetIdentifier);
        this.state = ClientState.SERVER_CHECK_SUCCESS;
      }
      else
      {
        fail("Server returned TLV failure.");
        response = ResultTLV.failure(this.packetIdentifier);
      }
      outMessage = new PEAPMessage(response);
      this.state = ClientState.SERVER_COMPLETE;
      if (result != 0)
      {
        // COMPLETE and inner success are recorded before the Result TLV is sent, and
        // exchangeTlsData checks inner success when the outer EAP Success arrives.
        complete();
        this.parameters.setInnerSuccess(true);
      }
      break;
    case SERVER_COMPLETE: 
      // This state sends nothing. Anything other than an EAP Success, including a missing packet,
      // turns the result into FAIL.
      if ((packet != null) && (packet.isSuccess()))
      {
        return null;
      }
      fail("Protcol failure - expecting EAP Success");
      return null;
    default: 
      error("Unknown PEAP state " + this.state);
      return null;
    }
    // Every state that reaches here sends its message, wipes it, and returns the reply. A null
    // reply gives a message with neither data nor packet.
    byte[] serverData = exchangeTlsData(outMessage);
    outMessage.clean();
    return new PEAPMessage(serverData);
  }
  
  /**
   * Builds the MS-CHAPv2 Response from the server challenge and parameters, and keeps the NT
   * response and client challenge for the later check. It returns only the payload bytes, or null
   * after setting ERROR.
   */
  private byte[] createChallengeResponse()
  {
    com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2Packet challengeResponse = new com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2Packet(this.packetIdentifier);
      
    try {
      challengeResponse = challengeResponse.generateResponse(this.msChapV2, this.serverChallenge, this.parameters);
    } catch (RADIUSException exception) {
      errorWithCause("Failed - error creating NT Response", exception);
      return null;
    }
    this.ntResponse = challengeResponse.getNtResponse();
    this.clientChallenge = challengeResponse.getClientChallenge();
    
    return challengeResponse.getEAPPacket().getPayloadData();
  }
  
  /**
   * A message holding a packet goes in as RADIUS attributes, and raw data is first encrypted by
   * the tunnel and fed in as a fragment. Either way the next tunnel message is then read. The
   * result is null on error, on any final success or failure, or when decoding fails.
   */
  private byte[] exchangeTlsData(PEAPMessage message) throws IOException, EAPException
  {
    if (message.hasEapPacket()) {
      this.tlsClient.processAttributes(message.getAttributeList());
    } else if (message.hasData()) {
    
        byte[] encodedData = tlsClient.encode(message.getData());
        tlsClient.processFragment(encodedData);
    } else {
      error("Neither data nor EAP Packet present to send to server.");
      return null;
    }
    TlsMessage tlsMessage;
    if ((tlsMessage = this.tlsClient.nextMessage()).hasError())
    {
      this.parameters.setInnerSuccess(false);
      String errorText;
      logToDebug(errorText = "Error status is1 " + tlsMessage.getError() + " Eap code " + tlsMessage.getCode());
      error(errorText);
      return null;
    }
    // RADIUS code 2 is Access-Accept. An EAP Success with it counts as outer success only if the
    // inner Result TLV step has already succeeded.
    if ((tlsMessage.isSuccess()) && (tlsMessage.getRadiusCode() == 2))
    {
      
      if (this.parameters.isInnerSuccess())
      {
        complete();
        this.parameters.setOuterSuccess(true);
      }
      else
      {
        error("Received EAP Success inner authentication has not completed");
      }
      return null;
    }
    if ((tlsMessage.isSuccess()) || (tlsMessage.isFailure()) || (tlsMessage.hasError()))
    {
      
      if (tlsMessage.isSuccess())
        error("Unexpected EAP Success");
      if (tlsMessage.isFailure())
        fail("EAP_Failure received.");
      if (tlsMessage.hasError()) {
        fail(tlsMessage.getError());
      }
      return null;
    }
    byte[] encodedServerData = tlsMessage.getData();
    byte[] serverData = null;
    // A decode failure sets ERROR and leaves serverData null, which the caller gets back.
    try {
      serverData = this.tlsClient.decode(encodedServerData);
    }
    catch (Exception exception)
    {
      String errorText = "PEAPClient: Exception caught while decoding data in writeData(AttributList): " + exception;
      exception.printStackTrace();
      logToDebug(errorText);
      error(errorText);
    }
    if (serverData == null)
    {
      logToDebug("writeData: serverData is null");
    }
    
    return serverData;
  }
  
  private void logToDebug(String text)
  {
    if (this.debug) {
      this.radiusClient.logToDebug("EAP-PEAP: " + text);
    }
  }
  
  /**
   * fail, error and errorWithCause each store their state and message in the parameters, so the
   * authenticate loop stops at its next check.
   */
  private PublicState fail(String text)
  {
    PublicState publicState;
    (publicState = PublicState.FAIL).setMessage(text);
    setPublicState(publicState);
    return publicState;
  }
  
  private PublicState errorWithCause(String text, Exception exception)
  {
    PublicState publicState;
    (publicState = PublicState.ERROR).setMessage("EAP-PEAP: " + text + " " + exception.getMessage(), exception);
    setPublicState(publicState);
    return publicState;
  }
  
  private PublicState error(String text)
  {
    PublicState publicState;
    (publicState = PublicState.ERROR).setMessage(text);
    setPublicState(publicState);
    return publicState;
  }
  
  private PublicState complete()
  {
    PublicState publicState;
    setPublicState(publicState = PublicState.COMPLETE);
    return publicState;
  }
  
  private void setPublicState(PublicState publicState)
  {
    this.parameters.setPublicState(publicState);
  }
    
  /**
   * Only CONTINUE keeps the exchange going; any other public state ends it.
   */
  private boolean shouldContinue()
  {
    if (this.parameters.getPublicState() == PublicState.CONTINUE) {
      return true;
    }
    return false;
  }
  
  /**
   * Uses the identifier taken at the start of the current runState.
   */
  private EAPPacket wrapData(byte[] data)
  {
    EAPPacket packet;
    (packet = new EAPPacket(EAPPacket.RESPONSE, this.packetIdentifier)).setData(data);
    return packet;
  }
}
