/*
 * Models the reply that carries file data: a request id, then the bytes as one length-prefixed
 * string. Not Dispatchable, so no dispatcher handler receives it.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;
    private final byte[] data;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] data = SshString.readByteArrayFrom(in);
        // Copies the whole decoded array again, because the constructor always copies.
        SshFxpData packet = new SshFxpData(data, 0, data.length);
        packet.setId(id);
        return packet;
    }

    /**
     * @param buffer holds the data
     * @param offset start of the data in the buffer
     * @param length number of data bytes
     */
    public SshFxpData(byte[] buffer, int offset, int length) {
        super(TYPE);
        Checks.notNull(buffer);
        // Unlike the handle packets, the slice is copied. Example: a 10-byte buffer with offset 2
        // and length 4 keeps bytes 2 to 5. A negative length fails here, and a range past the
        // buffer end fails in arraycopy.
        data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeByteArrayTo(data, out);
    }
}
