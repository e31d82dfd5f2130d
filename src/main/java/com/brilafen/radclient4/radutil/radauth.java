/*
 * Command-line RADIUS test client. main reads positional arguments into the fields of one radauth
 * instance: names, password, authentication type, server and port, shared secret, NAS-Port, an
 * optional key store and an optional NAS-Identifier. It then builds a base attribute list and
 * dispatches on the upper-cased type to PAP, CHAP, MS-CHAP, MS-CHAPv2, Digest, a chain of EAP
 * methods, or a PAP request carrying Service-Type 66. parseKeyStore must run once the type is
 * known, because it fills eapTypes and the key-store fields that the EAP branch reads. The same
 * instance is the TLS server-certificate callback, and every outcome ends the process through
 * System.exit.
 */
package com.brilafen.radclient4.radutil;

import com.brilafen.radclient4.ClientReceiveException;
import com.brilafen.radclient4.ClientSendException;
import com.brilafen.radclient4.PacketType;
import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.RADIUSException;
import com.brilafen.radclient4.TimeoutContext;
import com.brilafen.radclient4.attributes.AttributeList;
import com.brilafen.radclient4.auth.digest.client.ClientDigest;
import com.brilafen.radclient4.auth.eap.ClientLayer;
import com.brilafen.radclient4.auth.eap.EAPClientParameters;
import com.brilafen.radclient4.auth.eap.EAPTypeClientParameters;
import com.brilafen.radclient4.auth.eap.PublicState;
import com.brilafen.radclient4.auth.eap.gtc.client.GTCClientParameters;
import com.brilafen.radclient4.auth.eap.leap.client.LEAPClientParameters;
import com.brilafen.radclient4.auth.eap.md5.client.MD5ClientParameters;
import com.brilafen.radclient4.auth.eap.mschapv2.client.MSCHAPV2ClientParameters;
import com.brilafen.radclient4.auth.eap.tls.CertificateCallbackInfo;
import com.brilafen.radclient4.auth.eap.tls.ServerCertificateHandler;
import com.brilafen.radclient4.auth.eap.tls.TLSClientParameters;
import com.brilafen.radclient4.auth.eap.tls.client.TLSAuthClientParameters;
import com.brilafen.radclient4.auth.eap.tls.peap.client.PEAPClientParameters;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.AuthType;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.TTLSClientParameters;
import com.brilafen.radclient4.auth.mschap.MPPEClient;
import com.brilafen.radclient4.auth.mschap.MSChap;
import com.brilafen.radclient4.dictionary.DefaultDictionary;

import java.io.File;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authenticate with a RADIUS server using a specific username and password
 * <p/>
 * Can also be used to generate RADIUS shutdown packets
 *
 */
@SuppressWarnings({"CallToSystemExit"})
public class radauth implements ServerCertificateHandler
{
  // Printed in the start-up banner together with Rand.getVersion().
  private static final String VERSION = "4.08b";
  
  private String serverAddress;
  // Shared secret as UTF-8 bytes, handed to the RADIUSClient constructor.
  private byte[] secret;
  private String nasIdentifier;
  private String userName;
  // Outer EAP name taken from the second colon-separated part of the first argument, falling back
  // to userName when absent or empty.
  private String identity;
  // Tunnelled (inner) name from the third part, falling back to identity; sent as the inner name
  // for TTLS and PEAP.
  private String innerName;
  private String password;
  private int nasPort;
  private int serverPort;
  private String authType;
  // Set only for EAP types by parseKeyStore; it keeps command-line order and maps EAP-TTLS to its
  // inner method name and every other type to null.
  private Map<String, String> eapTypes;
  // Null until main creates it, so fatalError and showUsage check it before closing.
  private RADIUSClient client;
  private String keyStorePath;
  // Both password arrays are empty, never null, once a key store has been parsed but no password
  // was given.
  private char [] keyStorePassword;
  private char[] keyPassword;

  /**
  * Parse the input argument and perform the desired authentication test.
  */
  @SuppressWarnings({"ImplicitNumericConversion", "MagicNumber"})
  public static final void main(String[] args)
  {
    // Any exception not handled below, such as a missing positional argument, reaches the final
    // catch, which prints a stack trace and exits with status 1.
    try
    {
      final radauth authTest = new radauth();
      int argIndex = 0;
      String value = null;

      // showUsage exits the process, so parsing below never runs with fewer than six arguments.
      if (args.length < 6)	// must have at least 6 args
      {
        authTest.showUsage("Too few arguments");
      }

      // gather input arguments
      authTest.userName = args[argIndex++];

      // Both IllegalArgumentExceptions thrown by the switch are caught here and turned into a
      // usage message.
      try
      {
        authTest.identity = null;	// default to user name
        authTest.innerName = null;	// default to identity

        // Check if the User-Names contain the optional Identity and Inner-Authentication-Name
        final String[] names = authTest.userName.split(":");

        // String.split drops trailing empty strings, so "jdoe:" yields one part and ":" yields
        // none (case 0), while "jdoe::inner" yields three parts with an empty identity that the
        // checks below replace.
        switch (names.length)
        {
          case 0:
          {
            throw new IllegalArgumentException("Must have at least one name for authentication");
          }
          case 1:
          {
            // only supplied User-Name
            authTest.userName = names[0];
            authTest.identity = names[0];
            authTest.innerName = names[0];
            break;
          }
          case 2:
          {
            // supplied User-Name and Authentication Name
            authTest.userName = names[0];
            authTest.identity = names[1];
            authTest.innerName = names[1];
            break;
          }
          case 3:
          {
            // supplied User-Name, Authentication Name and Inner-Authentication-Name
            authTest.userName = names[0];
            authTest.identity = names[1];
            authTest.innerName = names[2];
            break;
          }
          default:
          {
            throw new IllegalArgumentException("Too many names");
          }
        }

        // Empty parts from input such as "jdoe::inner" are replaced here: identity becomes "jdoe"
        // and innerName stays "inner".
        if ((authTest.identity == null) || (authTest.identity.length() == 0))
        {
          authTest.identity = authTest.userName;
        }

        if ((authTest.innerName == null) || (authTest.innerName.length() == 0))
        {
          authTest.innerName = authTest.identity;
        }
      }
      catch (IllegalArgumentException iae)
      {
          authTest.showUsage("Malformed user_name");
      }

      authTest.password = args[argIndex++];
      // Upper-casing lets "pap" or "eap-md5" match the exact comparisons in the dispatch below and
      // in parseEapTypes.
      authTest.authType = args[argIndex++].toUpperCase();

      // allow for port number
      {
        String token = args[argIndex++];
        int separatorIndex;

        if ((separatorIndex = token.indexOf(':')) >= 0)
        {
          // parse off the address as we go
          authTest.serverAddress = token.substring(0, separatorIndex);

          try
          {
            value = token.substring(separatorIndex + 1);
            authTest.serverPort = Integer.parseInt(value);
          }
          catch (NumberFormatException e)
          {
            authTest.showUsage("Server port number [" + value + "] not a number.");
          }
        }
        else
        {
          authTest.serverAddress = token; // no port given
          authTest.serverPort = 1812;     // the default port for authentication requests
        }
      }

      // The secret is the fifth argument, and the NAS-Port the sixth, which leaves argIndex at 6
      // for the key-store lookup.
      authTest.secret = Util.toUTF8(args[argIndex++]);

      try
      {
        value = args[argIndex++];
        authTest.nasPort = Integer.parseInt(value);
      }
      catch (NumberFormatException e)
      {
        authTest.showUsage("Nas-Port number [" + value + "] not a number.");
      }

      // Must run before the NAS-Identifier check, which depends on whether keyStorePath was set;
      // an IllegalArgumentException from parseEapTypes is caught only by the outermost catch, so a
      // bad EAP list exits with a stack trace instead of usage text.
      authTest.parseKeyStore(authTest.authType, args, argIndex);

      // the NAS-Identifier follows the NAS-Port, or the key store where one was taken
      if (args.length > argIndex + ((authTest.keyStorePath == null) ? 0 : 1))
      {
        // The NAS-Identifier is always the last argument: with no key store seven arguments
        // suffice, and with one at args[6] eight are needed, so "... 123 store.jks" alone is not
        // mistaken for an identifier.
        authTest.nasIdentifier = args[args.length - 1];
      }

      int packetType = 0;
      InetAddress localMachine = null;

      // The low 12 bits of the current time (0 to 4095) give each run a distinguishable thread
      // name in debug output.
      Thread.currentThread().setName("radauth." + (System.currentTimeMillis() & 0xFFF) + ": " + authTest.authType);
      System.out.println("Radtest running RADIUS client version " + VERSION + " " + Rand.getVersion());

      try
      {
        authTest.client = new RADIUSClient(authTest.serverAddress, authTest.serverPort, authTest.secret,
                                           TimeoutContext.AUTHENTICATION.getContext());
        // Debug is switched on here, so logToDebug below always finds the indicator set for this
        // client.
        authTest.client.setDebug(true);
        authTest.client.addDictionary(new DefaultDictionary());
        // The local host address is used as NAS-IP-Address when no NAS-Identifier was given.
        localMachine = InetAddress.getLocalHost();
      }
      catch (SocketException se)
      {
        authTest.fatalError("Radius failed: " + se.getMessage());
      }
      catch (UnknownHostException uhe)
      {
        authTest.fatalError("Radius failed: " + uhe.getMessage());
      }

      System.out.println("\n-------------------------------- Authentication -------------------------------");
      System.out.println("Authenticating: " + authTest.userName);
      System.out.println("Sending to server " + authTest.serverAddress + ":" + authTest.serverPort);
      // Names and password are sent as UTF-8 bytes, the same encoding used for the secret.
      final byte[] user_name = Util.toUTF8(authTest.userName);
      final byte[] user_password = Util.toUTF8(authTest.password);
      final byte[] inner_name = Util.toUTF8(authTest.innerName);

      try
      {
        // Add the attributes to the attribute list that will be sent to the server in the request packet
        final AttributeList sendAttributes = new AttributeList();
        
        // Exactly one of NAS-IP-Address and NAS-Identifier is sent, depending on whether an
        // identifier argument was present.
        if (authTest.nasIdentifier == null)
        {
          sendAttributes.add(4, localMachine);	// NAS-IP-Address
        }

        if (authTest.nasIdentifier != null)
        {
          sendAttributes.add(32, authTest.nasIdentifier);	// NAS-Identifier
        }
        
        sendAttributes.add(5, authTest.nasPort);	// NAS-Port
        sendAttributes.add(1, user_name);	// User-Name
        sendAttributes.add(61, 15);	// NAS-Port-Type
        System.out.println("Sending Attributes:\n" + sendAttributes);

        if (authTest.authType.equals("PAP"))
        {
          // create our attributes
          final AttributeList requestPAPAttributes = new AttributeList(sendAttributes);

          // add the user password
          authTest.client.createPAP(user_password, requestPAPAttributes);

          // send over the wire
          packetType = authTest.client.authenticate(requestPAPAttributes);
        }
        else
        if (authTest.authType.equals("CHAP"))
        {
          // create our attributes
          final AttributeList requestCHAPAttributes = new AttributeList(sendAttributes);

          // createCHAP adds the CHAP attributes for the password before the request is sent.
          authTest.client.createCHAP(user_password, requestCHAPAttributes);
          packetType = authTest.client.authenticate(requestCHAPAttributes);
        }
        else
        if (authTest.authType.equals("MSCHAP"))
        {
          final MPPEClient mppeClient;
          
          try
          {
            // create the MSCHAPV1 attributes
            authTest.client.createMSCHAP(user_password, sendAttributes);
          }
          catch (RADIUSException e)
          {
            authTest.fatalError("Can't access the DES encoding algorithm -:" + e.getMessage());
          }

          // send to server and await the response
          packetType = authTest.client.authenticate(sendAttributes);

          // MPPE keys are extracted only from an Access-Accept, using the client's secret and
          // request authenticator to decode them from the returned attributes.
          if (packetType == 2)	// Access-Accept
          {
            mppeClient = new MPPEClient();
            mppeClient.extract(authTest.client.getAttributes(), authTest.client.getSecret(),
                               authTest.client.getAuthenticator());

            if (mppeClient.hasV1Keys())
            {
              System.out.println("MPPE keys: " + Util.toHexString(mppeClient.getMPPEKeys()));
            }
          }
        }
        else
        if (authTest.authType.equals("MSCHAPV2"))
        {
          try
          {
            authTest.client.createMSCHAP2(user_name, user_password, sendAttributes);
            packetType = authTest.client.authenticate(sendAttributes);

            // After the exchange the server's reply is checked against the same name and password;
            // a mismatch downgrades the result to Access-Reject so the final switch reports
            // failure.
            if (!authTest.client.cmpMSCHAP2(user_name, user_password, authTest.client.getAttributes()))
            {
              System.out.println("MS-CHAP V2: Failed to authenticate the server.");
              packetType = 3;	// Access-Reject
            }
          }
          catch (RADIUSException e)
          {
            authTest.fatalError("Can't access the DES encoding algorithm -:" + e.getMessage());
          }
        }
        else
        if (authTest.authType.equals("DIGEST"))
        {
          try
          {
            final ClientDigest clientDigest;

            // ClientDigest runs the whole digest exchange through the client and returns the final
            // packet type.
            clientDigest = new ClientDigest(authTest.client, sendAttributes, user_password);
            packetType = clientDigest.authenticate();
          }
          catch (RADIUSException re)
          {
            authTest.fatalError("Error: performing digest authentication: " + re.getMessage());
            // Only reached if fatalError returns, which System.exit normally prevents.
            packetType = 0;
          }
        }
        else
        if (authTest.authType.startsWith("EAP"))
        {
          ClientLayer clientLayer;
          PublicState publicState;

          clientLayer = null;

          try
          {
            // find an EAP client handler
            clientLayer = new ClientLayer(authTest.client);
          }
          catch (Exception e)
          {
            authTest.fatalError("EAP: Unable to load the EAP ClientLayer: " + e.getMessage());
          }

          authTest.logToDebug("radauth: Running EAP authentication.");

          TLSClientParameters tlsClientParameters;

          tlsClientParameters = null;
          
          // TLS parameters exist only when parseKeyStore accepted a key-store file; otherwise null
          // is passed to the TLS-based handlers.
          if (authTest.keyStorePath != null)
          {
            tlsClientParameters = new TLSClientParameters();
            // Caps each EAP message this client sends at 1024 bytes of EAP data.
            tlsClientParameters.setMaximumEAPDataSize(1024);
            // Registers this instance so certificateHandler is called with the server's
            // certificates.
            tlsClientParameters.setCertificateHandler(authTest);

            try
            {
              tlsClientParameters.setKeyStore(authTest.keyStorePath, authTest.keyStorePassword, authTest.keyPassword);
            }
            catch (Exception e)
            {
              authTest.showUsage("EAP: Failed to load key store - " + e.getMessage());
            }
          }

          // TLS, TTLS and PEAP send "anonymous" as the outer name and keep the real name inside
          // the tunnel, while MD5, LEAP, GTC and MSCHAPV2 send user_name directly.
          final byte [] anonymousName = Util.toUTF8("anonymous");

          // Handlers are added in the order the types appeared on the command line, because
          // eapTypes is a LinkedHashMap.
          for (String eapType : authTest.eapTypes.keySet())
          {
            if (eapType.equals("EAP-MD5"))
            {
              final MD5ClientParameters md5Parameters;

              md5Parameters = new MD5ClientParameters(user_name, sendAttributes);
              md5Parameters.setPassword(user_password, MD5ClientParameters.PLAINTEXT);
              clientLayer.add(md5Parameters);
            }
            else
            if (eapType.equals("EAP-TLS"))
            {
              final TLSAuthClientParameters tlsAuthParameters;

              tlsAuthParameters = new TLSAuthClientParameters(anonymousName, sendAttributes);
              tlsAuthParameters.setTLSParameters(tlsClientParameters);
              clientLayer.add(tlsAuthParameters);
            }
            else
            if (eapType.equals("EAP-TTLS"))
            {
              final TTLSClientParameters tlsTunneledParameters;
              final AuthType authenticationType;
              final String authName;

              tlsTunneledParameters = new TTLSClientParameters(anonymousName, inner_name, sendAttributes);
              tlsTunneledParameters.setTLSParameters(tlsClientParameters);
              // The inner method name comes from the "EAP-TTLS.<method>" syntax parsed by
              // parseEapTypes, e.g. "EAP-TTLS.CHAP" gives "CHAP".
              authName = authTest.eapTypes.get(eapType);
              authenticationType = tlsTunneledParameters.nameToAuthType(authName);

              // A name the TTLS handler does not recognise maps to UNKNOWN and ends in a usage
              // message before any packet is sent.
              if (authenticationType.equals(AuthType.UNKNOWN))
              {
                authTest.showUsage("TTLS authentication type of " + authName + " is not available.");
              }

              tlsTunneledParameters.setAuthentication(authenticationType, user_password,
                                                      EAPClientParameters.PLAINTEXT);
              clientLayer.add(tlsTunneledParameters);
            }
            else
            if (eapType.equals("EAP-PEAP"))
            {
              final PEAPClientParameters tlsTunneledParameters;

              tlsTunneledParameters = new PEAPClientParameters(anonymousName, inner_name, sendAttributes);
              tlsTunneledParameters.setPassword(user_password, MSChap.PasswordType.PLAINTEXT);
              tlsTunneledParameters.setTLSParameters(tlsClientParameters);
              clientLayer.add(tlsTunneledParameters);
            }
            else
            if (eapType.equals("EAP-LEAP"))
            {
              final LEAPClientParameters leapParameters;

              leapParameters = new LEAPClientParameters(user_name, sendAttributes);
              leapParameters.setPassword(user_password, MSChap.PasswordType.PLAINTEXT);
              clientLayer.add(leapParameters);
            }
            else
            if (eapType.equals("EAP-GTC"))
            {
              final GTCClientParameters gtcClientParameters;

              gtcClientParameters = new GTCClientParameters(user_name, sendAttributes);
              gtcClientParameters.setPassword(user_password, MSChap.PasswordType.PLAINTEXT);
              clientLayer.add(gtcClientParameters);
            }
            else
            if (eapType.equals("EAP-MSCHAPV2"))
            {
              final MSCHAPV2ClientParameters mschapv2ClientParameters;

              mschapv2ClientParameters = new MSCHAPV2ClientParameters(user_name, sendAttributes);
              mschapv2ClientParameters.setPassword(user_password, MSChap.PasswordType.PLAINTEXT);
              clientLayer.add(mschapv2ClientParameters);
            }
            else
            {
              // Types that parseEapTypes accepted but that have no branch here, such as EAP-FAST,
              // stop with a usage message.
              authTest.showUsage("EAP authentication type of " + eapType + " is not available.");
            }
          }
          
          publicState = PublicState.NONE;
          
          try
          {
            // Runs the complete EAP conversation across all added handlers; publicState stays NONE
            // only if this throws, and fatalError then exits.
            publicState = clientLayer.authenticate();
          }
          catch (Exception e)
          {
            authTest.fatalError("EAP: Unable to authenticate: " + e.getMessage());
          }

          // Success requires both a final Access-Accept from the server and a COMPLETE state, so
          // the packet type is checked first and any other reply exits with status 1.
          if(authTest.client.getPacketType() != 2)	// not Access-Accept
          {
            authTest.logToDebug("Error: Packet type " + PacketType.getName(authTest.client.getPacketType()) + " received.");
            authTest.logToDebug("PublicState is " + publicState);
            authTest.client.close();
            System.exit(1);
          }

          System.out.print("EAP Authentication: ");

          // Every case ends in System.exit, with 0 only for COMPLETE, so control normally never
          // leaves this switch.
          switch (publicState)
          {
            case COMPLETE:
            {
              System.out.println("Succeeded.");
              System.out.println(authTest.client.getAttributes());
              authTest.client.close();
              System.exit(0);
              break;
            }
            case FAIL:
            {
              authTest.fatalError("Authentication Failed - " + publicState.getMessage());
              break;
            }
            case ERROR:
            {
              authTest.fatalError("Error - " + publicState.getMessage());
              break;
            }
            default:
            {
              authTest.fatalError("Error - unexpected state " + publicState);
            }
          }

          authTest.fatalError("Should not get here.");
          System.exit(4);
        }
        else
        if (authTest.authType.equals("SHUTDOWN"))
        {
          // create our attributes
          final AttributeList requestPAPAttributes = new AttributeList(sendAttributes);

          // Sends Service-Type 66 with an otherwise ordinary PAP request; the reply is handled by
          // the shared switch below.
          requestPAPAttributes.add(6, 66);	// Service-Type

          // add the user password
          authTest.client.createPAP(user_password, requestPAPAttributes);

          // send over the wire
          packetType = authTest.client.authenticate(requestPAPAttributes);
        }
        else
        {
          // Reached for any type not matched above, such as "TTLS" without the EAP- prefix.
          System.out.println("Error: unknown authentication type: " + authTest.authType);
          System.exit(1);
        }

        // packetType was set up by the authentication call
        switch (packetType)
        {
          // Zero is the initial value and also what authenticate returns when no valid reply was
          // obtained, so the client's error string explains the failure.
          case 0:
          {
            authTest.fatalError("Error: " + authTest.client.getErrorString());
            break;
          }
          case 2:	// Access-Accept
          {
            System.out.println("Authenticated");

            // display the actual attributes we get back
            final AttributeList returnedAttributes = authTest.client.getAttributes();
            System.out.println("Attributes returned from server:\n" + returnedAttributes);
            break;
          }
          case 3:	// Access-Reject
          {
            authTest.fatalError("Failed to authenticate");
            break;
          }
          // An Access-Challenge is reported but not treated as fatal, so the run still exits with
          // status 0.
          case 11:	// Access-Challenge
          {
            System.out.println("Unexpected Access-Challenge.");
            break;
          }
          default:
          {
            authTest.fatalError("Unexpected packet type returned: " + packetType);
          }
        }
      }
      catch (ClientReceiveException cre)
      {
        authTest.fatalError("Radius authentication failed: " + cre.getMessage());
      }
      catch (ClientSendException cse)
      {
        authTest.fatalError("Radius authentication failed: " + cse.getMessage());
      }

      // Reached after an Access-Accept or an unexpected Access-Challenge; every other result has
      // already exited with status 1.
      System.exit(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(1);
    }
  }

  /** 
  * Implementing method of the ServerCertificateHandler interface
  * to receive the callback for certificate supplied by the TLS server.
  */
  @Override
  public void certificateHandler(final CertificateCallbackInfo callbackInfo)
  {
    final X509Certificate [] certificates;
    
    // Only logs how many certificates the server supplied; callbackInfo is put to no other use
    // here.
    certificates = callbackInfo.getServerCertificates();
    logToDebug("Certificate Callback: there are " + certificates.length + " server certificates.");
  }

  /**
   * Parse the supplied argument to extract the key store information and also validate that the file
   * exists. If it is not valid then provide usage information and exit.
   *
   * @param authenticationType The type of authentication the command line switches.
   * @param args The command line arguments.
   * @param index The index at which to expect (if required) the key store information.
   */
  private void parseKeyStore(final String authenticationType, final String [] args, final int index)
  {
    final String [] parts;
    final File keyStoreFile;
    boolean adjusted;

    // Non-EAP types leave eapTypes and keyStorePath null, so main treats the key-store argument as
    // absent.
    if (!authenticationType.startsWith("EAP"))
    {
      return;
    }

    // Runs before any argument is inspected, so a malformed EAP list throws from here even when no
    // key store is needed.
    this.eapTypes = parseEapTypes(authenticationType);

    System.out.println("Using EAP Types: " + this.eapTypes);
        
    for (String authType : this.eapTypes.keySet())
    {
      // A key store is looked for only when at least one listed type is TLS-based; for EAP-MD5
      // alone the argument at index is left for the NAS-Identifier.
      if ((authType.equals("EAP-TLS")) || (authType.startsWith("EAP-TTLS")) || (authType.equals("EAP-PEAP")) ||
          (authType.equals("EAP-PEAPV1")) || (authType.equals("EAP-EXPR")) || (authType.equals("EAP-FAST")))
      {
        // With no argument at index, keyStorePath stays null and the loop goes on to the remaining
        // types without finding one.
        if (index < args.length)
        {
          String argument = args[index];
          
          adjusted = false;
          
          // adjust for windows file paths
          if (argument.charAt(1) == ':')
          {
            final StringBuilder updatedPath;
            
            updatedPath = new StringBuilder(argument);
            updatedPath.setCharAt(1, '#');
            argument = updatedPath.toString();
            adjusted = true;
          }
          
          // Format is path[:store password[:key password]]; for example "/etc/ks:abc" sets path
          // "/etc/ks", store password "abc" and an empty key password.
          parts = argument.split(":");

          switch (parts.length)
          {
            case 0:
            {
              throw new IllegalArgumentException("Must have at least the KeyStore path for TLS");
            }
            case 1:
            {
              this.keyStorePath = parts[0];
              this.keyStorePassword = new char[0];	// no password
              this.keyPassword = new char[0];	// no specific password so use the KeyStore password
              break;
            }
            case 2:
            {
              this.keyStorePath = parts[0];
              this.keyStorePassword = parts[1].toCharArray();
              this.keyPassword = new char[0];	// no specific password so use the KeyStore password
              break;
            }
            case 3:
            {
              this.keyStorePath = parts[0];
              this.keyStorePassword = parts[1].toCharArray();
              this.keyPassword = parts[2].toCharArray();
               break;
            }
            default:
            {
              throw new IllegalArgumentException("Too many parts for the KeyStore argument");
            }
          }
          
          if (adjusted)
          {
            final StringBuilder updatedPath;
            
            updatedPath = new StringBuilder(this.keyStorePath);
            updatedPath.setCharAt(1, ':');
            this.keyStorePath = updatedPath.toString();
          }
          
          keyStoreFile = new File(this.keyStorePath);
          
          // A missing path or a directory ends the run with a usage message that shows both the
          // resolved path and the raw argument.
          if ((!keyStoreFile.exists()) || (!keyStoreFile.isFile()))
          {
            showUsage("TLS '" + keyStoreFile + "' store argument '" + args[index] + "' is not a file.");
            return;
          }
          
          // Stops after the first TLS-based type, so the key store is parsed at most once however
          // many such types are listed.
          break;
        }
      }
    }
  }

  /**
   * Parse the EAP Types from the supplied string.
   *
   * @param authenticationType The command line argument containing the list of EAP Types.
   *
   * @return a list of EAP Types extracted from the argument supplied.
   *
   * @throws IllegalArgumentException if a type is malformed or not supported
   */
  private static Map<String, String> parseEapTypes(final String authenticationType) throws IllegalArgumentException
  {
    final String [] parts;
    final Map<String, String> eapTypes;
    String authType;
    
    eapTypes = new LinkedHashMap<String, String>();
    
    // The type argument is colon-separated, e.g. "EAP-PEAP:EAP-TTLS.PAP" gives two entries in that
    // order; a repeated type keeps one key, last value winning.
    parts = authenticationType.split(":");

    for (int i = 0; i < parts.length; i++)
    {
      // Upper-casing again keeps the map keys in the same case as the names compared in main and
      // in the supported-type list.
      authType = parts[i].toUpperCase();

      if (authType.startsWith("EAP-TTLS"))
      {
        // secondary parameter
        final String [] secondaryParameter;

        // The dot is escaped because split takes a regular expression; "EAP-TTLS" alone or
        // "EAP-TTLS.A.B" gives other than two pieces and is rejected.
        secondaryParameter = authType.split("\\.");

        if (secondaryParameter.length == 2)
        {
          eapTypes.put("EAP-TTLS", secondaryParameter[1]);

        }
        else
        {
          throw new IllegalArgumentException("TTLS authentication needs an authentication type in: " +
                                              authType);
        }
      }
      else
      if (authType.startsWith("EAP"))
      {
        eapTypes.put(authType, null);
      }
      else
      {
        // Any part without the EAP prefix, such as "PAP" in "EAP-MD5:PAP", rejects the whole
        // argument.
        throw new IllegalArgumentException("Unknown EAPz type: " + authType);
      }
    }

    // The limit is checked after the map is built: one or two parts are validated, and three or
    // more are rejected even if each is well formed.
    switch (parts.length)
    {
      case 0:
      {
        throw new IllegalArgumentException("Must have at least one name for authentication");
      }
      case 1:
      case 2:
      {
        final EAPTypeClientParameters supportedEapTypes;

        try
        {
          supportedEapTypes = new EAPTypeClientParameters();
        }
        catch (final Exception ex)
        {
          throw new IllegalArgumentException("Error getting supported EAP types: " + ex.getMessage());
        }

        final String [] types;

        // Each key, including the bare "EAP-TTLS" stored for the TTLS syntax, must exactly match
        // one of these supported names.
        types = supportedEapTypes.getSupportedEAPTypeNames();

        for (String foundName : eapTypes.keySet())
        {
          boolean nameFound;

          nameFound = false;

          for (int i = 0; i < types.length; i++)
          {
            if (types[i].equals(foundName))
            {
              // got it
              nameFound = true;
              break;
            }
          }

          if (!nameFound)
          {
            throw new IllegalArgumentException("Unknown EAP type " + foundName);
          }
        }

        break;
      }
      default:
      {
        throw new IllegalArgumentException("More than two parts in " + authenticationType);
      }
    }

    // Never empty when returned, since zero parts throws above.
    return eapTypes;
  }

  /**
  * prints message, closes RADIUS connection, exits
  */
  private void fatalError(String s)
  {
    // Written to standard error, and also to the client's debug log when a client exists.
    String message = "Exiting " + s;
    System.err.println(message);
    
    if (client != null)
    {
      logToDebug(message);
      client.close();
    }
    
    // Exits with status 1, so callers never continue after it in practice.
    System.exit(1);
  }

   /**
  * prints error message , usage, closes connection
  */
  private void showUsage(final String message)
  {
    // Unlike fatalError, this writes to standard output and does not log to the client's debug
    // output.
    System.out.println("Usage Error: " + message);
    System.out.println();
    System.out.println(
        "radauth User-Name password auth_type server[:port default is 1812] secretkey NAS-Port [NAS-Identifier]\n");
    System.out.println("Auth type may be PAP, CHAP, MSCHAP, MSCHAPV2,\n\tEAP-LEAP, EAP-MD5, EAP-MSCHAPV2, EAP-PEAP EAP-TLS,\n\tEAP-TTLS:[PAP, CHAP, MSCHAP, MSCHAPV2, EAP-MSCHAP]");
    System.out.println();
    System.out.println("E.g. radauth jdoe test PAP 192.168.1.1 123testsecret");
    System.out.println(
        "The login_name may have two parts.\n The separator character is the ':' (colon). The first name will be the User-Name\n The second value is the EAP tunneled name. The authentication method will use the appropriate names.\n");
    System.out.println("TLS authentication one or two additional arguments are required:");
    System.out.println("<keystore path>  <keystore password>");
    System.out.println("E.g. radauth jdoe test PEAP 192.168.1.1 testsecret 123 /etc/cert/caStore:whatever:password");
    System.out.println("E.g. radauth jdoe test TTLS:CHAP 192.168.1.1 testsecret 123 /etc/cert/clientStore:whatever:password");

    // parseKeyStore can call this before the client exists, hence the null check.
    if (client != null)
    {
      client.close();
    }
    
    // Every usage error exits with status 1, the same status as fatalError.
    System.exit(1);
  }

  /**
   * Generate debugging information via the client interface.
   *
   * @param message The message to generate.
   */
  private void logToDebug(final String message)
  {
    // Assumes client is non-null; both calls from main come after the client has been created.
    if (client.getDebugIndicator())
    {
      client.logToDebug(message);
    }
  }
  
}
