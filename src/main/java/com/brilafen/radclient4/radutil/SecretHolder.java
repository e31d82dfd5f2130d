package com.brilafen.radclient4.radutil;

/**
 * Holds a RADIUS shared secret so that it can be wiped when no longer needed.
 */
public final class SecretHolder
{
  private final byte[] secret;

  public SecretHolder(final byte[] secret)
  {
    this.secret = secret.clone();
  }

  public byte[] getSecret()
  {
    return secret;
  }

  public void clean()
  {
    Util.clean(secret);
  }
}
