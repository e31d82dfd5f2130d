/*
 * Wraps a static Fortuna generator. start() sets a default seed-file property when none is given,
 * starts the generator once and turns its last reported error into a RADIUSException. The next*
 * methods draw bytes from Fortuna and build plain, positive and bounded ints from them. The add
 * methods feed seed data to Fortuna, and addInternal first reduces raw data according to an
 * entropy type.
 */
package com.brilafen.radclient4.radutil;

import com.brilafen.misc.ByteUtil;
import com.brilafen.radclient4.EntropyType;
import com.brilafen.radclient4.RADIUSException;

import unnamed.ErrorHandler;
import unnamed.Fortuna;

import java.util.Arrays;

/**
 * Static access to the Fortuna random number generator.
 */
public final class Rand
{
  public static String Secure = Fortuna.getVersion();

  /**
   * Masks a pool id into 0..31; for example, 37 & 31 gives 5.
   */
  public static final int POOL_MASK = 31;

  private static boolean started = false;

  static
  {
    // Calling a static method loads and initializes Fortuna when this class loads; the result is
    // discarded.
    Fortuna.getPoolSize();
  }

  public static synchronized void start() throws RADIUSException
  {
    if (started) return;

    // Use the default seed file unless one was set via -Dcom.brilafen.prng.fortuna.seed=...
    if (System.getProperty("com.brilafen.prng.fortuna.seed") == null)
      System.setProperty("com.brilafen.prng.fortuna.seed", "rand.dat");

    Fortuna.start();

    final ErrorHandler handler = Fortuna.getErrorHandler();
    final Fortuna.ErrorCode code;
    // Warnings set started before throwing, so a later call returns quietly. A fatal error leaves
    // started false, so a later call tries again.
    if ((code = ErrorHandler.getLastError()) != Fortuna.ErrorCode.NO_ERROR)
    {
      final Fortuna.Severity severity;
      if ((severity = code.getSeverity()) == Fortuna.Severity.WARNING)
      {
        started = true;
        throw new RADIUSException("WARNING " + handler.toString());
      } else if (severity == Fortuna.Severity.FATAL)
      {
        throw new RADIUSException("FATAL " + handler.toString());
      }
    }
    started = true;
  }

  public static int nextUnsignedByte()
  {
    // Keeps the low 8 bits, so the result is 0..255; for example, -1 becomes 255.
    return Fortuna.nextInt() & 0xff;
  }

  public static byte[] nextBytes(final byte[] array)
  {
    Fortuna.nextBytes(array);
    return array;
  }

  public static byte[] nextBytes(final byte[] buffer, final int offset, final int length)
  {
    // The temporary array means only buffer[offset, offset+length) changes, and it is zeroed after
    // copying.
    final byte[] tmp = new byte[length];
    Fortuna.nextBytes(tmp);
    System.arraycopy(tmp, 0, buffer, offset, length);
    Arrays.fill(tmp, (byte) 0);
    return buffer;
  }

  public static String getVersion()
  {
    return Secure;
  }


  public static int nextPositiveInt()
  {
    int result = nextInt();
    // Negates negative values and clears the sign bit. -5 gives 5, and Integer.MIN_VALUE negates
    // to itself, so masking gives 0.
    return Integer.signum(result) < 0 ? -result & Integer.MAX_VALUE : result;
  }

  public static int nextInt()
  {
    byte[] work = new byte[4];
    work[0] = nextByte();
    work[1] = nextByte();
    work[2] = nextByte();
    work[3] = nextByte();
    // Builds a big-endian int. The first byte is not masked because shifting it by 24 drops its
    // sign-extension bits.
    return (work[0] << 24) | ((work[1] & 0xff) << 16) | ((work[2] & 0xff) << 8) | (work[3] & 0xff);
  }

  public static byte nextByte()
  {
    return Fortuna.nextByte();
  }

  public static int nextInt(final int n)
  {
    if (n <= 0)
      throw new IllegalArgumentException("n must be positive");

    // For a power of two, the top bits of a 31-bit value are used. For n=8, (bits*8)>>31 lies in
    // 0..7.
    if ((n & -n) == n)  // i.e., n is a power of 2
      return (int) ((n * (long) (nextInt() & Integer.MAX_VALUE)) >> 31);

    int bits, val;
    do
    {
      bits = nextInt() & Integer.MAX_VALUE;
      val = bits % n;
    } while (bits - val + (n - 1) < 0);
    return val;
  }

  public static void addLong(final int id, final int output, final long data)
  {
    addInternal(id & POOL_MASK, output, ByteUtil.longToBytes(data), true);
  }

  public static void add(final int id, final int output, final byte[] data)
  {
    Fortuna.add(id, output, data);
  }

  public static void addEvent(final int id, final int output, final byte[] data)
  {
    addInternal(id, output, data, false);
  }

  /**
   * Prepare the data before adding it to the output pools.
   *
   * @param id     pool index
   * @param output output selector
   * @param data   seed data
   * @param force  not used
   */
  public static void addInternal(final int id, final int output, byte[] data, final boolean force)
  {
    // The switch runs on entropyType-1. Too-short input sets GENERIC and continues, which reruns
    // the switch on the same data, and the break after it ends the loop.
    int entropyType = output;
    byte[] cooked = null;
    do
    {
      final int len = data.length;
      // cases are indexed by entropyType - 1
      switch (entropyType - 1)
      {
        case 2:
          if (len < 16)
          {
            entropyType = EntropyType.GENERIC;
            continue;
          }
          // Trailing bytes beyond a multiple of four are dropped. For len 18, usedLength is 16,
          // giving 4 bytes, each the OR plus the sum of a group of four.
          final int usedLength = len - (len & 3);
          cooked = new byte[usedLength / 4];
          for (int j = 0, i = 0; i < usedLength; j++, i += 4)
          {
            cooked[j] = (byte) (data[i] | data[i + 1] | data[i + 2] | data[i + 3]);
            cooked[j] += (byte) (data[i] + data[i + 1] + data[i + 2] + data[i + 3]);
          }
          break;
        case 0:
          // Folds the halves with XOR. For len 5, half is 2 and data[4] is unused, while len 0 or
          // 1 passes data through.
          final int half = len / 2;
          if (len > 1)
          {
            cooked = new byte[half];
            for (int i = 0; i < half; ++i)
            {
              cooked[i] = (byte) (data[i] ^ data[i + half]);
            }
          } else
          {
            cooked = data;
          }
          break;
        case 4:
          cooked = new byte[1];
          cooked[0] = (byte) (data[2] ^ data[3]);
          break;
        case 5:
          // Needs exactly 8 bytes and keeps the last four.
          if (len != 8)
          {
            entropyType = EntropyType.GENERIC;
            continue;
          }
          cooked = new byte[4];
          cooked[0] = data[4];
          cooked[1] = data[5];
          cooked[2] = data[6];
          cooked[3] = data[7];
          break;
        case 6:
          cooked = new byte[1];
          cooked[0] = (byte) (data[0] | data[1] | data[2] | data[3]);
          break;
        case 8:
          // Any length other than 1 changes the selector passed below, but the data is passed
          // unchanged.
          if (len != 1) entropyType = EntropyType.GENERIC;
          cooked = data;
          break;
        default:
          cooked = data;
      }
      break;
    } while (true);

    assert cooked != null : "Work buffer is null.";
    // Passes the same index that chose the case, after any GENERIC fallback.
    Fortuna.add(id, entropyType - 1, cooked);
  }

  public static void updateRandomFile()
  {
    Fortuna.forceReseed();
  }
}
