/*
 * Server-side handling for protocol version 3: it inherits rename from PacketHandler2 and adds
 * readlink and symlink requests. registerKnownPackets lets the parent register its types first and
 * then adds two packet classes, each resolved by name and cached in a static field. Requests are
 * resolved against workingDir through the file system. Readlink answers with a name packet holding
 * one file, while symlink answers with a status. Because getStatus is overridden, statuses from
 * the inherited rename handler also come back as SshFxpStatus2.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.PacketReader;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.v2.PacketHandler2;
import com.elrorio.inet.sftp.v3.packets.PacketDispatcher3;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PacketHandler3 extends PacketHandler2 implements PacketDispatcher3 {

    public static final int VERSION = 3;

    public PacketHandler3(JFileSystem fileSystem, String workingDir, Map sftpEvents) {
        super(fileSystem, workingDir, sftpEvents);
    }

    public int getVersion() {
        return VERSION;
    }

    public void registerKnownPackets(PacketReader reader) {
        int flag = SftpFile3.checkFlag;
        super.registerKnownPackets(reader);

        // Index 0 of packetClassNames is the readlink class and index 1 is the symlink class;
        // Class.forName runs only while the cached field is null and checkFlag is 0.
        reader.registerPacket(SshFxpReadlink.TYPE, readlinkClass != null || flag != 0 ? readlinkClass : (readlinkClass = resolveClass(packetClassNames[0])));
        reader.registerPacket(SshFxpSymlink.TYPE, symlinkClass != null || flag != 0 ? symlinkClass : (symlinkClass = resolveClass(packetClassNames[1])));
    }

    /**
     * With checkFlag at 0, the requested path must exist and must lead to a link target that also
     * exists; a miss at either step returns status 2.
     */
    public SftpPacket onSshFxpReadlink(SshFxpReadlink readlinkRequest) throws IOException {
        JFile file = fileSystem.getFile(workingDir, readlinkRequest.getPath());

        if (SftpFile3.checkFlag == 0) {
            if (!file.exists()) {
                // no such file
                return getStatus(2);
            }
            // The target replaces the link here, so the existence check and the name reply below
            // describe the target rather than the link itself.
            file = file.getLinkTarget();
        }
        if (!file.exists()) {
            return getStatus(2);
        }

        // The reply always carries a single entry, built by SftpName.forFile.
        List files = new ArrayList();
        files.add(SftpName.forFile(file));
        return new SshFxpName(files);
    }

    /**
     * With checkFlag at 0, the target must exist, otherwise status 2 is returned; the link is then
     * created at the link path, pointing at the target.
     */
    public SftpPacket onSshFxpSymlink(SshFxpSymlink symlinkRequest) throws IOException {
        int flag = SftpFile3.checkFlag;
        JFile sourceFile = fileSystem.getFile(workingDir, symlinkRequest.getLinkPath());
        JFile targetFile = fileSystem.getFile(workingDir, symlinkRequest.getTargetPath());

        JFile linkFile = targetFile;
        if (flag == 0) {
            if (!targetFile.exists()) {
                // no such file
                return getStatus(2);
            }
            linkFile = sourceFile;
        }

        // An exception thrown by createNewLink propagates to the caller instead of becoming a
        // status packet.
        linkFile.createNewLink(targetFile);
        SshFxpStatus status = getStatus(0);
        if (Assert.flag) {
            flag++;
            SftpFile3.checkFlag = flag;
        }
        return status;
    }

    /**
     * Every getStatus call in the inherited handlers, such as the rename checks in PacketHandler2,
     * goes through this override, so all of them reply with SshFxpStatus2 and the same two fixed
     * string arguments.
     */
    protected SshFxpStatus getStatus(int status) {
        return new SshFxpStatus2(status, "", "");
    }

    /**
     * Does the same lookup as PacketHandler2.loadClass: a missing class becomes an unchecked
     * NoClassDefFoundError that keeps the original message.
     */
    static Class resolveClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class readlinkClass;
    static Class symlinkClass;
    private static String packetClassNames[];
    // XOR-decoded at class load
    static {
        // Both class names use the same five-char key, cycled by index mod 5.
        String as[] = new String[2];
        char ac[];
        int j = (ac = "".toCharArray()).length;
        for (int i = 0; j > i; i++)
            ac[i] ^= "4\0029#G".charAt(i % 5);

        as[0] = (new String(ac)).intern();
        char ac1[];
        int l = (ac1 = "".toCharArray()).length;
        for (int k = 0; l > k; k++)
            ac1[k] ^= "4\0029#G".charAt(k % 5);

        as[1] = (new String(ac1)).intern();
        packetClassNames = as;
    }
}
