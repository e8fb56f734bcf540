package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text lines and SSH data types from an input stream.
 */
public class SshReader {

    private final InputStream in;

    /**
     * @param in
     *            the input stream to read from.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public SshReader(InputStream in) {
        Checks.notNull(in);
        this.in = in;
    }

    /**
     * Reads the next non-empty line, without its CR LF terminator.
     * 
     * @return the line read.
     * @throws EOFException
     *             if the stream ends before a line.
     * @throws IOException
     *             indicates a network problem.
     */
    public String readLine() throws IOException {
        String line = ReadUtil.readLine(in);
        if (line == null)
            throw new EOFException();
        return line;
    }

    /**
     * Reads a single byte.
     * 
     * @return the byte read, 0 to 255.
     * @throws IOException
     *             indicates a network problem, or EOFException at the end of
     *             the stream.
     */
    public int readByte() throws IOException {
        return ReadUtil.read(in);
    }

    /**
     * Reads an SSH uint32.
     * 
     * @return the value read, 0 to 2^32-1.
     * @throws IOException
     *             indicates a network problem.
     */
    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }

    /**
     * Reads an SSH string.
     * 
     * @return the string read.
     * @throws IOException
     *             indicates a network problem.
     */
    public String readString() throws IOException {
        return SshString.readStringFrom(in);
    }
}
