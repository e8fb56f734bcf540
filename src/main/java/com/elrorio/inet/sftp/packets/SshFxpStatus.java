/*
 * Models the status reply, written as the base header plus one uint32 code.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Status reply of versions 1 and 2: the error code only
 * (0 ok, 1 end of file, 2 no such file, 4 failure).
 */
public class SshFxpStatus extends SftpPacket {

    public static final int TYPE = 101;
    protected final int code;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The code is read as an int, so any value is kept unchecked.
        SshFxpStatus packet = new SshFxpStatus(SshUint32.readIntFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeIntTo(code, out);
    }

    /**
     * Yields only the number, for example "2" for code 2.
     */
    public String toString() {
        return Integer.toString(code);
    }
}
