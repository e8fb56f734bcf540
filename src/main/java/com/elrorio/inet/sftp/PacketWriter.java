/*
 * Frames each packet by serializing it into memory first to learn its size, then writing the
 * uint32 length, the bytes and a flush.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SFTP packets to a stream, each after its uint32 length.
 */
public class PacketWriter {

    private final OutputStream out;

    public PacketWriter(OutputStream out) {
        Checks.notNull(out);
        this.out = out;
    }

    /**
     * Synchronized so the length and body of two concurrent writes never interleave on the stream.
     */
    public synchronized void writePacket(SftpPacket packet) throws IOException {
        Checks.notNull(packet);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        packet.writeTo(buffer);
        SshUint32.writeIntTo(buffer.size(), out);
        buffer.writeTo(out);
        out.flush();
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
        }
    }
}
