package com.brilafen.misc;

/**
  * A fixed-size array of bits, stored in network (MSB first) order
  * inside 32-bit words.
  *
  * Example
  * <code>
  *
  * BitArray array=new BitArray(32);
  * array.set(0);
  * array.set(1);
  * array.set(2);
  * array.set(3,false);
  *
  * String a=array.toString();
  *
  * array.set(4);
  * array.set(3);
  *
  * byte[] b=array.toByteArray();
  * </code>
*/

public final class BitArray {
    private static final char[] DIGITS = { '0',
    '1',
    '2',
    '3',
    '4',
    '5',
    '6',
    '7',
    '8',
    '9',
    'A',
    'B',
    'C',
    'D',
    'E',
    'F'};
    private static final char[] DEFAULT_DELIMS = {
      '0',
      '1'};
      private int[] bits;
      private int maxBits=0;

      /**
       * The bit count is rounded up to whole 32-bit words; e.g. 33 bits need 2 words, whose last
       * 31 bits stay unused.
       */
      public BitArray(int maxBits) {
        this.maxBits=maxBits;
        this.bits=new int[(this.maxBits+31)/32];
      }
      /**
        * @param data the array of bytes (presumed to be in network order)
      */
      public BitArray(byte[] data) {
        fillFromBytes(data,data.length);
      }

      /**
        * Fill the BitArray from an array of bytes that were extracted from a packet
      */
      private void fillFromBytes(byte[] ary, int nBytes) {
        // The copy buffer is padded to whole words so the loop can always read four bytes per
        // word; e.g. 5 bytes give 40 bits, 2 words and an 8-byte buffer whose last 3 bytes stay
        // zero.
        this.maxBits=nBytes<<3;
        this.bits=new int[(this.maxBits+31)/32];
        int ti=0;
        int n=bits.length;
        byte bytes[]=new byte[bits.length<<2];
        System.arraycopy(ary,0,bytes,0,ary.length);

        for (int i=0;i<n;) {
          // The first byte needs no mask, because shifting by 24 pushes its sign-extension bits
          // out of the int.
          bits[i++]=bytes[ti++]<<24|(bytes[ti++]&0xff)<<16|(bytes[ti++]&0xff)<<8|
            bytes[ti++]&0xff;
        }
      }
      public final void set(int i) {
        // Indices at or past maxBits are ignored, so writes beyond the size never reach the
        // padding bits of the last word.
        if (i>=maxBits) {
          return;
        }
        // pos counts from the most significant bit of the word. For i≥32 it goes negative, but int
        // shifts use only the low five bits: i=33 gives pos=-2, and 1<<-2 equals 1<<30, the
        // second-highest bit of word 1.
        int pos=(32-i)-1;
        int offset=i/32;
        bits[offset]|=1<<pos;
      }
      public final void set(int i,boolean setBit) {
        if (setBit) {
          set(i);
          return;
        }
        if (i<maxBits) {
          int pos=(32-i)-1;
          int offset=i/32;
          bits[offset]&=~(1<<pos);
        }
      }
      public final void clear() {
        for (int i=0,n=bits.length;i<n;i++) {
          bits[i]=0;
        }
      }
      public final boolean get(int pos) {
        if (pos>=maxBits) {
          return false;
        }
        int offset=pos/32;
        if ((bits[offset]&(1<<((32-pos)-1)))!=0) {
          return true;
        }
        else {
          return false;
        }
      }
      /**
       * Counts one bit at a time, so the cost grows with maxBits, not with the number of set bits.
       */
      public final int cardinality() {
        int count=0;
        for (int i=0;i<maxBits;i++) {
          if (get(i)) {
            ++count;
          }
        }
        return count;
      }
      /**
       * This returns maxBits when every remaining bit is set, and returns fromIndex itself when it
       * is already at or past maxBits.
       */
      public final int nextClearBit(int fromIndex) {
        int i=fromIndex;
        for (;i<maxBits;i++) {
          if (!get(i)) {
            return i;
          }
        }
        return i;
      }

      /**
        * The bits are stored in network (MSB) order. This turns out to be identical
        * to big-Endian order (for this program's dataypes). This will convert
        * the local representation back to a byte array for use by the network.
        * @return the array of bytes that hold the bits in the right order.
      */
      public final byte[] toByteArray() {
        int ti=0;
        int nBytes=bits.length<<2;
        byte bytes[]=new byte[nBytes];
        for (int i=0,n=bits.length;i<n;i++) {
          int word=bits[i];
          // The arithmetic shift copies the sign bit, so the mask keeps only the top byte.
          bytes[ti++]=(byte)(word>>24&0xff);
          bytes[ti++]=(byte)(word>>>16&0xff);
          bytes[ti++]=(byte)(word>>>8&0xff);
          bytes[ti++]=(byte)(word&0xff);
        }

        // Now we compact the bit list down. We keep all of the bits, but
        // in a more compact list.
        int nByteAdjust=(maxBits+8-1)/8;

        byte adjustedBytes[]=new byte[nByteAdjust];
        System.arraycopy(bytes,0,adjustedBytes,0,nByteAdjust);
        return adjustedBytes;
      }

      /**
        * Returns a string representation of this bit array: one character
        * per bit, "1" for a set bit and "0" for a clear one, starting at
        * index 0.
      */
      @Override
      public final String toString() {
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<maxBits;i++) {
          sb.append(get(i)?"1":"0");
        }
        return sb.toString();
      }
    }
