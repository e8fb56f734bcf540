/*
 * Represents a stat request that adds version 4 attribute presence flags after the path; readFrom
 * and writeTo both put the flags after the id and path.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stat request of version 4: it names the attributes wanted.
 */
public class SshFxpStat2 extends SshFxpStat {

    /**
     * Names the attributes the reply should carry; the constructor rejects null, so writeTo can
     * always write it.
     */
    protected final AttributePresenceFlags2 flags;

    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readStringFrom(in);
        SshFxpStat2 packet = new SshFxpStat2(path, AttributePresenceFlags2.readFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        Checks.notNull(flags);
        this.flags = flags;
    }

    /**
     * The flags follow the base output, in the same place readFrom expects them.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        flags.writeTo(out);
    }
}
