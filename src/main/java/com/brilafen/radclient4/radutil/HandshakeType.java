/*
 * Constants for the TLS handshake message type numbers, with a lookup that turns a number into its
 * lowercase name.
 */
package com.brilafen.radclient4.radutil;

/**
 * TLS handshake message types (RFC 2246 section 7.4) and their names.
 */
public final class HandshakeType
{
  /**
   * Each value is the one-byte type field that opens a handshake message.
   */
  public static final int HELLO_REQUEST = 0;
  public static final int CLIENT_HELLO = 1;
  public static final int SERVER_HELLO = 2;
  public static final int CERTIFICATE = 11;
  public static final int SERVER_KEY_EXCHANGE = 12;
  public static final int CERTIFICATE_REQUEST = 13;
  public static final int SERVER_HELLO_DONE = 14;
  public static final int CERTIFICATE_VERIFY = 15;
  public static final int CLIENT_KEY_EXCHANGE = 16;
  public static final int FINISHED = 20;

  /**
   * Private so the class is never instantiated; it only holds constants and a static lookup.
   */
  private HandshakeType()
  {
  }

  /**
   * Any number not listed above, such as 3 or 99, falls to the default and yields "unknown(3)" or
   * "unknown(99)", never null.
   */
  public static String getName(final int type)
  {
    switch (type)
    {
      case HELLO_REQUEST: return "hello_request";
      case CLIENT_HELLO: return "client_hello";
      case SERVER_HELLO: return "server_hello";
      case CERTIFICATE: return "certificate";
      case SERVER_KEY_EXCHANGE: return "server_key_exchange";
      case CERTIFICATE_REQUEST: return "certificate_request";
      case SERVER_HELLO_DONE: return "server_hello_done";
      case CERTIFICATE_VERIFY: return "certificate_verify";
      case CLIENT_KEY_EXCHANGE: return "client_key_exchange";
      case FINISHED: return "finished";
      default: return "unknown(" + type + ")";
    }
  }
}
