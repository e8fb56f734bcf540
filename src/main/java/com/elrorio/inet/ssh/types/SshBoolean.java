package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is for cases where the user wants to deal directly with the SSH
 * data types rather than with the data values they represent. Every SshBoolean
 * instance has the value SshBoolean.FALSE or the value SshBoolean.TRUE.
 * SshBoolean is immutable; that is, once created, the value it represents
 * cannot change.
 * <p>
 * The readFrom and writeTo methods deal with objects of type InputStream and
 * OutputStream; reading from or writing to sockets or data streams can be
 * easily accomplished using the methods from
 * <code>java.net.Socket.getInputStream</code> and
 * <code>java.net.Socket.getOutputStream</code>.
 * <p>
 * While not recommended, these methods can also be used to read from or write
 * to String, StringBuffer, or byte arrays.
 */
public final class SshBoolean {

    public static final SshBoolean TRUE = new SshBoolean(true);
    public static final SshBoolean FALSE = new SshBoolean(false);

    /**
     * Reads a single-byte boolean value from the specified input stream. A
     * non-zero value is returned as <code>true</code>, a zero value is returned
     * as <code>false</code>.
     * 
     * @param in
     *            an input stream.
     * @return the boolean value read.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static boolean readBooleanFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return ReadUtil.read(in) != 0;
    }

    /**
     * Reads a single-byte boolean value from the specified input stream and
     * returns a corresponding SshBoolean object. A non-zero value is translated
     * to <code>SshBoolean.TRUE</code> and a zero value is translated to
     * <code>SshBoolean.FALSE</code>.
     * 
     * @param in
     *            an input stream.
     * @return the SshBoolean value read.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     * @see SshBoolean#readBooleanFrom
     */
    public static SshBoolean readFrom(InputStream in) throws IOException {
        return readBooleanFrom(in) ? TRUE : FALSE;
    }

    /**
     * Writes a byte boolean value (1 or 0) corresponding to the boolean value
     * specified to the specified output stream.
     * 
     * @param b
     *            the boolean value to write to the stream.
     * @param out
     *            an output stream.
     * @throws IOException
     *             if an I/O error occurs.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     */
    public static void writeBooleanTo(boolean b, OutputStream out)
            throws IOException {
        Assert.notNull(out);
        out.write(b ? 1 : 0);
    }

    private final boolean value;

    /**
     * Creates an immutable SshBoolean object with the value
     * <code>SshBoolean.FALSE</code> or <code>SshBoolean.TRUE</code> specified
     * 
     * @param value
     *            <code>true</code> or <code>false</code>
     */
    public SshBoolean(boolean value) {
        this.value = value;
    }

    /**
     * Returns the <code>boolean</code> value represented by this object.
     * 
     * @return <code>true</code> or <code>false</code>
     */
    public boolean booleanValue() {
        return value;
    }

    /**
     * Returns the string representation this SshBoolean object.
     * 
     * @return string representation
     */
    public String toString() {
        return value ? labels[1] : labels[0];
    }

    /**
     * Tests two SshBoolean objects for equality.
     * 
     * @param obj
     *            another object which is being tested.
     * @return <code>true</code> if the passed in object is an SshBoolean with
     *         the same value; otherwise <code>false</code> is returned.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SshBoolean))
            return false;
        SshBoolean other = (SshBoolean) obj;
        return value == other.value;
    }

    /**
     * Returns a hash code for this object.
     * 
     * @return a hash code value for this object.
     */
    public int hashCode() {
        return value ? 1 : 0;
    }

    /**
     * Writes this <code>SshBoolean</code> to the specified output stream.
     * 
     * @param out
     *            an output stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     */
    public void writeTo(OutputStream out) throws IOException {
        writeBooleanTo(value, out);
    }

    private static String[] labels;

    static {
        String[] encoded = { "", "" };
        labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 109;
                        break;
                    default:
                        key = 51;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            labels[n] = new String(chars).intern();
        }
    }
}
