package com.brilafen.misc;

/**
 * Reads big-endian numbers and byte blocks from a byte array.
 */
public final class ByteReader {
    private final byte[] data;
    private int position=0;

    public ByteReader(byte[] data) {
        this.data=data;
    }

    public int available() {
        return data.length-position;
    }

    public int readUnsignedByte() {
        return data[position++]&0xff;
    }

    public short readShort() {
        return (short)((readUnsignedByte()<<8)|readUnsignedByte());
    }

    /**
     * Fills the buffer from the current position and returns the bytes copied.
     */
    public int read(byte[] buffer) {
        int count=Math.min(buffer.length,available());
        System.arraycopy(data,position,buffer,0,count);
        position+=count;
        return count;
    }
}
