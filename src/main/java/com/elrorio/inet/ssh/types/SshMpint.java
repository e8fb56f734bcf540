package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Reads and writes SSH mpint values: a uint32 length followed by the number
 * in two's complement, big-endian, with no needless leading byte. Zero is
 * written as an empty string.
 */
public final class SshMpint {

    /**
     * Reads an mpint from the input stream.
     * 
     * @param in
     *            the input stream.
     * @return the number read.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] data = SshString.readByteArrayFrom(in);
        return data.length == 0 ? BigInteger.ZERO : new BigInteger(data);
    }

    /**
     * Writes the number specified as an mpint.
     * 
     * @param value
     *            the number to be written.
     * @param out
     *            the output stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>value</code> or <code>out</code> is
     *             <code>null</code>.
     */
    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        Assert.notNull(value);
        byte[] data = value.signum() == 0 ? new byte[0] : value.toByteArray();
        SshString.writeByteArrayTo(data, out);
    }

    private SshMpint() {
    }
}
