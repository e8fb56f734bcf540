/*
 * Represents an lstat request that adds version 4 attribute presence flags after the path; the
 * flags are read and written last, after the id and path.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lstat request of version 4: it names the attributes wanted.
 */
public class SshFxpLstat2 extends SshFxpLstat {

    /**
     * Names the attributes the reply should carry; the constructor rejects null, so writeTo can
     * use it without a check.
     */
    protected final AttributePresenceFlags2 flags;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        SshFxpLstat2 packet = new SshFxpLstat2(path, AttributePresenceFlags2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpLstat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        Checks.notNull(flags);
        this.flags = flags;
    }

    /**
     * Appending the flags after the base output keeps writeTo in the same order that readFrom
     * reads.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        flags.writeTo(out);
    }
}
