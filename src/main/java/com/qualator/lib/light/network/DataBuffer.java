/*
 * Wraps a fixed-size heap ByteBuffer to build and parse bytes with big-endian primitive reads and
 * writes that share one position.
 */
package com.qualator.lib.light.network;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DataBuffer {

    private ByteBuffer mBuffer;

    /**
     * Capacity is fixed: a write past it throws BufferOverflowException, and a read past the limit
     * throws BufferUnderflowException.
     */
    public DataBuffer(int length) {
        mBuffer = ByteBuffer.allocate(length);
    }


    public void writeByte(byte value) {
        mBuffer.put(value);
    }

    public byte readByte() {
        return mBuffer.get();
    }


    public void writeBytes(byte[] bytes) {
        mBuffer.put(bytes);
    }

    public void writeBytes(byte[] bytes,int offset,int length) {
        mBuffer.put(bytes,offset,length);
    }

    /**
     * Fills an array of exactly length bytes, so asking for more bytes than remain throws instead
     * of returning a short array.
     */
    public byte[] readBytes(int length) {

        byte[] ret = new byte[length];

        mBuffer.get(ret);

        return ret;
    }


    public int readInt() {
        return  mBuffer.getInt();
    }

    public void writeShort(short value) {
        mBuffer.putShort(value);
    }

    public short readShort() {
        return mBuffer.getShort();
    }

    public void writeInt(int value) {
        mBuffer.putInt(value);
    }

    public char readChar() {
        return  mBuffer.getChar();
    }


    public void writeChar(char value) {
        mBuffer.putChar(value);
    }


    public long readLong() {
        return  mBuffer.getLong();
    }


    public void writeLong(long value) {
        mBuffer.putLong(value);
    }

    public double readDouble() {
        return  mBuffer.getDouble();
    }


    public void writeDouble(double value) {
        mBuffer.putDouble(value);
    }


    /**
     * Call this between writing and reading: it sets the limit to the bytes written and rewinds
     * the position to zero.
     */
    public void flip() {

        ((Buffer) mBuffer).flip();
    }

    /**
     * Returns the whole shared backing array up to capacity, including bytes never written.
     */
    public byte[] array() {
        return mBuffer.array();
    }
}
