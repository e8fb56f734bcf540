/*
 * Reply packet of type 105 carrying one file's attributes: a uint32 request id followed by the
 * attribute block.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;
    protected final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        // The id is read as a long so the full unsigned 32-bit range fits.
        long id = SshUint32.readLongFrom(in);
        SshFxpAttrs packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        Checks.notNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The attribute block follows the base packet's fields, matching the order readFrom reads
        // them.
        super.writeTo(out);
        attrs.writeTo(out);
    }
}
