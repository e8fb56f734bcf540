/*
 * Models the request that sets attributes on a path: a request id, the path string, then an
 * SftpFileAttributes block. readFrom and writeTo keep path before attributes, and a change to one
 * must be mirrored in the other. accept routes it to onSshFxpSetstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 9;
    protected final String path;
    protected final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        // Attributes are parsed only after the path. Reordering these reads would misread both
        // fields.
        SshFxpSetstat packet = new SshFxpSetstat(path, SftpFileAttributes.readFrom(in));
        packet.setId(id);
        return packet;
    }

    /**
     * Null path or attributes fails in Checks. Both are stored by reference.
     */
    public SshFxpSetstat(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Checks.notNull(path);
        Checks.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeStringTo(path, out);
        attrs.writeTo(out);
    }

    /**
     * Returns whatever packet the dispatcher's setstat handler produces.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Checks.notNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }
}
