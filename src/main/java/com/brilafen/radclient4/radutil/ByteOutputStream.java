package com.brilafen.radclient4.radutil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An in-memory output stream whose reset() wipes what it held.
 */
public class ByteOutputStream extends ByteArrayOutputStream
{
  public ByteOutputStream()
  {
  }

  /**
   * A copy of what source holds; source must be an in-memory stream (a ByteArrayOutputStream),
   * such as the one TlsEngine.process returns.
   */
  public ByteOutputStream(final OutputStream source)
  {
    final byte[] data = ((ByteArrayOutputStream) source).toByteArray();
    writeBytes(data);
    Arrays.fill(data, (byte) 0);
  }

  @Override
  public synchronized void reset()
  {
    Arrays.fill(buf, (byte) 0);
    super.reset();
  }
}
