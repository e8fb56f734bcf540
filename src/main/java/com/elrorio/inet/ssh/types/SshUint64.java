package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes SSH uint64 values: eight bytes in big-endian order, the
 * same encoding as {@link SshInt64}. Values above 2^63-1 come out negative
 * as a <code>long</code>.
 */
public final class SshUint64 {

    /**
     * Reads an uint64 from the input stream.
     * 
     * @param in
     *            the input stream.
     * @return the 64 bits read, as a <code>long</code>.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static long readLongFrom(InputStream in) throws IOException {
        return SshInt64.readLongFrom(in);
    }

    /**
     * Writes the value specified as an uint64.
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
        SshInt64.writeLongTo(value, out);
    }

    private SshUint64() {
    }
}
