package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SshInt64 is an immutable object that represents an SSH uint64. Because SSH
 * uses big-endian format, care should be taken when interacting with other SSH
 * applications from intelligent Intel processor platforms which are generally
 * little-endian.
 * <p>
 * Methods of this class are used to read and write binary representations of
 * uint64 using objects of type InputStream and OutputStream. Reading from or
 * writing to sockets or data streams can be easily accomplished using
 * <code>java.net.Socket.getInputStream</code> and
 * <code>java.net.Socket.getOutputStream</code>.
 * <p>
 * While not recommended, these methods can be used to read from or write to
 * String, StringBuffer, or byte arrays. The following snippet reads the SSH
 * representation of a uint64 from an input stream into an SshInt64 object and
 * then writes it to an output stream.
 * 
 * <pre>
 * <code>
 * long uint64Val = // code omitted
 * ByteArrayOutputStream baos = new ByteArrayOutputStream();
 * SshInt64.writeLongTo(uint64Val, baos);
 * byte[] uint64ByteArray = baos.toByteArray();
 * ByteArrayInputStream bais = new ByteArrayInputStream(uint64ByteArray);
 * SshInt64 myInt64 = SshInt64.readFrom(bais);
 * FileOutputStream fos = new FileOutputStream(FileDescriptor.out);
 * myInt64.writeTo(fos);
 * </code>
 * </pre>
 */
public class SshInt64 implements Comparable {

    /**
     * Minimum value expressible by an SshInt64.
     */
    public static final long MIN_VALUE = Long.MIN_VALUE;
    /**
     * Maximum value expressible by an SshInt64.
     */
    public static final long MAX_VALUE = Long.MAX_VALUE;

    /**
     * Reads from the input stream an uint64 and returns the value represented
     * as a <code>long</code>.
     * 
     * @param in
     *            the input stream.
     * @return A <code>long</code> containing int64 value represented by the
     *         data in the stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static long readLongFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long value = ((long) (ReadUtil.read(in) & 0xff)) << 56;
        value |= ((long) (ReadUtil.read(in) & 0xff)) << 48;
        value |= ((long) (ReadUtil.read(in) & 0xff)) << 40;
        value |= ((long) (ReadUtil.read(in) & 0xff)) << 32;
        value |= ((long) (ReadUtil.read(in) & 0xff)) << 24;
        value |= ((long) (ReadUtil.read(in) & 0xff)) << 16;
        value |= ((long) (ReadUtil.read(in) & 0xff)) << 8;
        value |= ((long) (ReadUtil.read(in) & 0xff)) << 0;
        return value;
    }

    /**
     * Reads from the input stream an uint64 and returns an SshInt64 object that
     * represents the value.
     * 
     * @param in
     *            the input stream.
     * @return the value read from the stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     * @see SshInt64#readLongFrom
     */
    public static SshInt64 readFrom(InputStream in) throws IOException {
        return new SshInt64(readLongFrom(in));
    }

    /**
     * Writes the value specified as an uint64 in big-endian format.
     * 
     * @param value
     *            the value to be written.
     * @param out
     *            the output stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     * @see SshInt64#writeTo
     */
    public static void writeLongTo(long value, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write((int) (value >>> 56) & 0xff);
        out.write((int) (value >>> 48) & 0xff);
        out.write((int) (value >>> 40) & 0xff);
        out.write((int) (value >>> 32) & 0xff);
        out.write((int) (value >>> 24) & 0xff);
        out.write((int) (value >>> 16) & 0xff);
        out.write((int) (value >>> 8) & 0xff);
        out.write((int) (value >>> 0) & 0xff);
    }

    private final long value;

    /**
     * Creates a new SshInt64 object to represent the specified value.
     * 
     * @param value
     *            an uint64 value.
     */
    public SshInt64(long value) {
        this.value = value;
    }

    /**
     * Returns this value of this object as a <code>long</code>.
     * 
     * @return a long value representing the internal uint64
     */
    public long getLongValue() {
        return value;
    }

    /**
     * Returns this value of this object as a <code>String</code>.
     * 
     * @return a String representation of the value of this object.
     */
    public String toString() {
        return Long.toString(value);
    }

    /**
     * Tests two SshInt64 objects for equality.
     * 
     * @param obj
     *            another object which is being tested.
     * @return <code>true</code> if the passed in object is an SshInt64 with the
     *         same value; otherwise <code>false</code> is returned.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SshInt64))
            return false;
        SshInt64 other = (SshInt64) obj;
        return value == other.value;
    }

    /**
     * Returns a hash code for this object.
     * 
     * @return a hash code value for this object.
     */
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    public int compareTo(Object anotherInt64) {
        return value < ((SshInt64) anotherInt64).value ? -1 :
                (value == ((SshInt64) anotherInt64).value ? 0 : 1);
    }

    /**
     * Writes this <code>SshInt64</code> to the specified output stream.
     * 
     * @param out
     *            an output stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     */
    public void writeTo(OutputStream out) throws IOException {
        writeLongTo(value, out);
    }
}
