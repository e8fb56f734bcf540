package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SshUint32 is an immutable object that represents an SSH uint32: four
 * bytes in big-endian order. The static methods read and write the binary
 * representation from and to objects of type InputStream and OutputStream.
 */
public final class SshUint32 {

    /**
     * Reads an uint32 from the input stream and returns its value as a
     * <code>long</code> in the range 0 to 2^32-1.
     * 
     * @param in
     *            the input stream.
     * @return the value read.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static long readLongFrom(InputStream in) throws IOException {
        return readIntFrom(in) & 0xffffffffL;
    }

    /**
     * Reads an uint32 from the input stream and returns its 32 bits as an
     * <code>int</code>; values above 2^31-1 come out negative.
     * 
     * @param in
     *            the input stream.
     * @return the value read.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static int readIntFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        int value = ReadUtil.read(in) << 24;
        value |= ReadUtil.read(in) << 16;
        value |= ReadUtil.read(in) << 8;
        value |= ReadUtil.read(in);
        return value;
    }

    /**
     * Writes the low 32 bits of the value specified as an uint32.
     * 
     * @param value
     *            the value to be written.
     * @param out
     *            the output stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     */
    public static void writeLongTo(long value, OutputStream out) throws IOException {
        writeIntTo((int) value, out);
    }

    /**
     * Writes the 32 bits of the value specified as an uint32.
     * 
     * @param value
     *            the value to be written.
     * @param out
     *            the output stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     */
    public static void writeIntTo(int value, OutputStream out) throws IOException {
        Assert.notNull(out);
        byte[] bytes = new byte[4];
        store(value, bytes, 0);
        out.write(bytes);
    }

    /**
     * Stores the value specified as an uint32 into four bytes of a buffer.
     * 
     * @param value
     *            the value to be stored.
     * @param buffer
     *            the target buffer.
     * @param offset
     *            the index of the first of the four bytes.
     */
    public static void store(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    private final long value;

    /**
     * Creates a new SshUint32 object to represent the specified value.
     * 
     * @param value
     *            an uint32 value.
     */
    public SshUint32(long value) {
        this.value = value;
    }

    /**
     * Returns the decimal representation of the value of this object.
     * 
     * @return a String representation of the value of this object.
     */
    public String toString() {
        return Long.toString(value);
    }
}
