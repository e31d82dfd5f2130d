package com.brilafen.radclient4.radutil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * An input stream over a copy of a byte array; reset() wipes the copy and leaves the stream
 * empty.
 */
public class ByteInputStream extends ByteArrayInputStream
{
  public ByteInputStream(final byte[] data)
  {
    super(data.clone());
  }

  @Override
  public synchronized void reset()
  {
    Arrays.fill(buf, (byte) 0);
    pos = 0;
    count = 0;
    mark = 0;
  }

  @Override
  public boolean markSupported()
  {
    return false;
  }
}
