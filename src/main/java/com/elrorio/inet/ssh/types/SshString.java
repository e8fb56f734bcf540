/*
 * Reads and writes length-prefixed byte strings, a length through SshUint32 followed by that many
 * bytes, and wraps such bytes in a value object that compares by content. The static readers and
 * writers work on streams directly, and readFrom and writeTo link them to instances. Conversions
 * without an encoding use the platform default charset, so both sides must agree on it for
 * non-ASCII text.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class SshString implements Comparable
{
    public static String readStringFrom(InputStream in) throws IOException
    {
        return new String(readByteArrayFrom(in));
    }

    public static byte[] readByteArrayFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        // The length comes from the stream; ReadUtil.read rejects a negative value and throws
        // EOFException if fewer bytes arrive.
        int length = SshUint32.readIntFrom(in);
        return ReadUtil.read(length, in);
    }

    public static SshString readFrom(InputStream in) throws IOException
    {
        return new SshString(readByteArrayFrom(in));
    }

    public static void writeStringTo(String string, OutputStream out) throws IOException
    {
        writeByteArrayTo(string.getBytes(), out);
    }

    public static void writeByteArrayTo(byte[] data, OutputStream out) throws IOException
    {
        Assert.notNull(out);
        // The prefix is the byte count of the array, not the character count of any source string.
        SshUint32.writeIntTo(data.length, out);
        out.write(data);
    }

    private final byte[] data;
    public SshString(byte[] data)
    {
        this(data, 0, data.length);
    }

    public SshString(byte[] data, int pos, int length)
    {
        // Copies the range, so later changes to the caller's array don't reach this string; pos
        // and length must lie within data or arraycopy throws.
        this.data = new byte[length];
        System.arraycopy(data, pos, this.data, 0, this.data.length);
    }

    public SshString(String string)
    {
        this(string.getBytes());
    }

    public byte[] toByteArray()
    {
        // Returns the held array itself, so writing into it changes this string, its hash and its
        // equality.
        return data;
    }

    public String toString()
    {
        return new String(data);
    }

    public String toString(String encoding) throws UnsupportedEncodingException
    {
        return new String(data, encoding);
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SshString))
        {
            return false;
        }

        SshString other = (SshString)o;
        return Arrays.equals(data, other.data);
    }

    public int hashCode()
    {
        return Arrays.hashCode(data);
    }

    public int compareTo(Object o)
    {
        // Orders by decoded text rather than raw bytes; an argument that is not an SshString
        // throws ClassCastException.
        return toString().compareTo(((SshString)o).toString());
    }

    public void writeTo(OutputStream out) throws IOException
    {
        writeByteArrayTo(data, out);
    }
}
