package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The server's reply to {@link SshFxpInit}: the version, then extension
 * pairs (name, data) up to the end of the packet. It carries no request id.
 */
public class SshFxpVersion extends SftpPacket {

    public static final int TYPE = 2;
    private final int version;
    private final Map extensions;

    /**
     * Reads the packet from a stream that ends with the packet.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        int version = SshUint32.readIntFrom(in);
        Map extensions = new HashMap();
        PushbackInputStream pushback = new PushbackInputStream(in);
        int next;
        while ((next = pushback.read()) != -1) {
            pushback.unread(next);
            String name = SshString.readStringFrom(pushback);
            extensions.put(name, SshString.readByteArrayFrom(pushback));
        }
        return new SshFxpVersion(version, extensions);
    }

    /**
     * @param extensions extension names mapped to their data (byte[])
     */
    public SshFxpVersion(int version, Map extensions) {
        super(TYPE);
        Checks.notNull(extensions);
        this.version = version;
        this.extensions = new HashMap(extensions);
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        return extensions;
    }

    public void writeTo(OutputStream out) throws IOException {
        Checks.notNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
        for (Iterator i = extensions.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            SshString.writeStringTo((String) entry.getKey(), out);
            SshString.writeByteArrayTo((byte[]) entry.getValue(), out);
        }
    }
}
