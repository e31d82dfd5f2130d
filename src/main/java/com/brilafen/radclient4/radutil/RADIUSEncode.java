package com.brilafen.radclient4.radutil;

import com.brilafen.radclient4.auth.eap.tls.DigestProvider;

import java.security.MessageDigest;

/**
 * The RADIUS hiding schemes: User-Password (RFC 2865 section 5.2) and the salted form of
 * RFC 2548 section 2.4.2. Every method takes its data first, then the shared secret, then the
 * request authenticator.
 */
public final class RADIUSEncode
{
  /**
   * A zeroed buffer of length rounded up to whole blocks, and at least one block.
   */
  public static byte[] buildPad(final int length, final int blockSize)
  {
    final int blocks = Math.max(1, (length + blockSize - 1) / blockSize);
    return new byte[blocks * blockSize];
  }

  /**
   * Hides a password as RFC 2865 section 5.2 says: padded with zeros to whole 16-byte blocks,
   * each XORed with MD5(secret + previous block), the first previous block being the
   * authenticator.
   */
  public static byte[] encodePAPPassword(final byte[] password, final byte[] secret, final byte[] authenticator)
  {
    final byte[] result = buildPad(password.length, 16);
    System.arraycopy(password, 0, result, 0, password.length);
    xorChain(result, 0, secret, authenticator, null, true);
    return result;
  }

  /**
   * Reverses encodePAPPassword, padding included.
   */
  public static byte[] decodePAPPassword(final byte[] data, final byte[] secret, final byte[] authenticator)
  {
    final byte[] result = data.clone();
    xorChain(result, 0, secret, authenticator, null, false);
    return result;
  }

  /**
   * RFC 2548 section 2.4.2: the value is the salt, then the length byte, data and zero padding,
   * hidden as with User-Password but starting from MD5(secret + authenticator + salt).
   */
  public static byte[] saltEncode(final byte[] salt, final byte[] data, final byte[] secret, final byte[] authenticator)
  {
    final byte[] plain = buildPad(data.length + 1, 16);
    plain[0] = (byte) data.length;
    System.arraycopy(data, 0, plain, 1, data.length);
    xorChain(plain, 0, secret, authenticator, salt, true);
    final byte[] result = new byte[2 + plain.length];
    System.arraycopy(salt, 0, result, 0, 2);
    System.arraycopy(plain, 0, result, 2, plain.length);
    return result;
  }

  /**
   * Reverses saltEncode and returns the data without its length byte and padding.
   */
  public static byte[] saltDecode(final byte[] data, final byte[] secret, final byte[] authenticator)
  {
    final byte[] salt = {data[0], data[1]};
    final byte[] plain = new byte[data.length - 2];
    System.arraycopy(data, 2, plain, 0, plain.length);
    xorChain(plain, 0, secret, authenticator, salt, false);
    final int length = Math.min(plain[0] & 0xff, plain.length - 1);
    final byte[] result = new byte[length];
    System.arraycopy(plain, 1, result, 0, length);
    Util.clean(plain);
    return result;
  }

  /**
   * XORs each 16-byte block in place with MD5(secret + previous ciphertext block), the first
   * one with MD5(secret + authenticator [+ salt]).
   */
  private static void xorChain(final byte[] data, final int offset, final byte[] secret, final byte[] authenticator,
                               final byte[] salt, final boolean encoding)
  {
    final MessageDigest md5 = DigestProvider.getMD5Digest();
    byte[] previous = authenticator;
    for (int block = offset; block < data.length; block += 16)
    {
      md5.update(secret);
      md5.update(previous);
      if (block == offset && salt != null)
      {
        md5.update(salt);
      }
      final byte[] hash = md5.digest();
      final byte[] cipher = new byte[16];
      for (int i = 0; i < 16 && block + i < data.length; i++)
      {
        cipher[i] = encoding ? (byte) (data[block + i] ^ hash[i]) : data[block + i];
        data[block + i] ^= hash[i];
      }
      previous = cipher;
    }
  }
}
