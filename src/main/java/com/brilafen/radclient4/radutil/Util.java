package com.brilafen.radclient4.radutil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte and text helpers shared by the RADIUS client classes.
 */
public final class Util
{
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  public static byte[] toUTF8(final String text)
  {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static String toUTF8(final byte[] bytes)
  {
    return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
  }

  /**
   * Upper case hex digits, two a byte, e.g. {0x0A, 0xFF} gives "0AFF".
   */
  public static String toHexString(final byte[] bytes)
  {
    return new String(toHexChars(bytes));
  }

  /**
   * The hex digits of toHexString as ASCII bytes.
   */
  public static byte[] toHexArray(final byte[] bytes)
  {
    return new String(toHexChars(bytes)).getBytes(StandardCharsets.US_ASCII);
  }

  private static char[] toHexChars(final byte[] bytes)
  {
    if (bytes == null)
    {
      return new char[0];
    }
    final char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++)
    {
      chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
      chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
    }
    return chars;
  }

  /**
   * Hex dump, 16 bytes a line with offsets.
   */
  public static String dump(final byte[] bytes)
  {
    final StringBuilder result = new StringBuilder();
    if (bytes == null)
    {
      return "null";
    }
    for (int offset = 0; offset < bytes.length; offset += 16)
    {
      final byte[] line = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + 16));
      result.append(String.format("%04X: ", offset)).append(toHexString(line)).append('\n');
    }
    return result.toString();
  }

  /**
   * Zeroes the array; null is ignored.
   */
  public static void clean(final byte[] bytes)
  {
    if (bytes != null)
    {
      Arrays.fill(bytes, (byte) 0);
    }
  }

  /**
   * A copy of the array, or null for null.
   */
  public static byte[] copy(final byte[] bytes)
  {
    return bytes == null ? null : bytes.clone();
  }

  /**
   * True when both arrays hold the same bytes; null on either side gives false.
   */
  public static boolean cmp(final byte[] first, final byte[] second)
  {
    return first != null && second != null && Arrays.equals(first, second);
  }
}
