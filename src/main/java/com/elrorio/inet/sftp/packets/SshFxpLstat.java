/*
 * Models the request for a path's attributes as the lstat variant: a request id and a path string.
 * readFrom and writeTo share that field order. accept routes it to onSshFxpLstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 7;
    protected final String path;

    /**
     * The path is decoded as a string by SshString. Its byte length prefix governs how much is
     * consumed.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        SshFxpLstat packet = new SshFxpLstat(path);
        packet.setId(id);
        return packet;
    }

    /**
     * Null path fails in Checks. An empty path is accepted.
     */
    public SshFxpLstat(String path) {
        super(TYPE);
        Checks.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeStringTo(path, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }
}
