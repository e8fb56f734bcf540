package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH byte values.
 */
public final class SshByte {

    /**
     * Writes the low eight bits of the value specified as a single byte.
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
        out.write(value & 0xff);
    }

    private SshByte() {
    }
}
