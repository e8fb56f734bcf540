package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text lines and SSH data types to an output stream.
 */
public class SshWriter {

    private final OutputStream out;

    /**
     * @param out
     *            the output stream to write to.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     */
    public SshWriter(OutputStream out) {
        Checks.notNull(out);
        this.out = out;
    }

    /**
     * Writes a line followed by CR LF.
     * 
     * @param line
     *            the text of the line.
     * @throws IOException
     *             indicates a network problem.
     */
    public void writeLine(String line) throws IOException {
        out.write(line.getBytes());
        out.write('\r');
        out.write('\n');
    }

    /**
     * Writes the low eight bits of the value as a single byte.
     * 
     * @param value
     *            the value to write.
     * @throws IOException
     *             indicates a network problem.
     */
    public void writeByte(int value) throws IOException {
        SshByte.writeIntTo(value, out);
    }

    /**
     * Writes an SSH uint32.
     * 
     * @param value
     *            the value to write, 0 to 2^32-1.
     * @throws IOException
     *             indicates a network problem.
     */
    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    /**
     * Writes an SSH string.
     * 
     * @param string
     *            the string to write.
     * @throws IOException
     *             indicates a network problem.
     */
    public void writeString(String string) throws IOException {
        SshString.writeStringTo(string, out);
    }

    /**
     * Writes raw bytes.
     * 
     * @param data
     *            the bytes to write.
     * @throws IOException
     *             indicates a network problem.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }
}
