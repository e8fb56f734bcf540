/*
 * Serves SFTP version 4 requests on top of the version 3 handler. It reports version 4, registers
 * six attribute-related request types (lstat, fstat, setstat, fsetstat, mkdir, stat) with the
 * packet reader, and builds NAME, realpath and ATTRS replies from the version 4 name and attribute
 * classes. The classes to register are named by entries of a static string table that the static
 * initializer fills once. Each class is resolved on first use and kept in a static field, so every
 * later handler instance reuses it.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.PacketReader;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.v3.PacketHandler3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SftpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PacketHandler4 extends PacketHandler3 {

    public static final int VERSION = 4;

    /**
     * Passes all three arguments to the version 3 handler unchanged; the algorithms map is
     * raw-typed.
     */
    public PacketHandler4(JFileSystem fileSystem, String rootDir, Map algorithms) {
        super(fileSystem, rootDir, algorithms);
    }

    public int getVersion() {
        return VERSION;
    }

    /**
     * Runs the version 3 registration first, then registers the six version 4 request types, so
     * the reader ends up with both sets.
     */
    public void registerKnownPackets(PacketReader reader) {
        int state = SftpRandomAccessFile2.controlState;
        super.registerKnownPackets(reader);
        // Packet classes are resolved lazily and cached in the static fields
        reader.registerPacket(SshFxpLstat.TYPE, state != 0 ? packetType7Class : packetType7Class == null ? (packetType7Class = classForName(strings[5])) : packetType7Class);
        // Each registration follows the same pattern: resolve the class named in strings only
        // while its field is still null, store it, and reuse it afterwards. The string index does
        // not follow line order: lstat uses strings[5] and stat uses strings[0].
        reader.registerPacket(SshFxpFstat.TYPE, state != 0 ? packetType8Class : packetType8Class == null ? (packetType8Class = classForName(strings[1])) : packetType8Class);
        reader.registerPacket(SshFxpSetstat.TYPE, state != 0 ? packetType9Class : packetType9Class == null ? (packetType9Class = classForName(strings[2])) : packetType9Class);
        reader.registerPacket(SshFxpFsetstat.TYPE, state != 0 ? packetType10Class : packetType10Class == null ? (packetType10Class = classForName(strings[4])) : packetType10Class);
        reader.registerPacket(SshFxpMkdir.TYPE, state != 0 ? packetType14Class : packetType14Class == null ? (packetType14Class = classForName(strings[3])) : packetType14Class);
        reader.registerPacket(SshFxpStat.TYPE, state != 0 ? packetType17Class : packetType17Class == null ? (packetType17Class = classForName(strings[0])) : packetType17Class);
        if (state != 0) {
            Checks.controlFlag = !Checks.controlFlag;
        }
    }

    /**
     * Converts every JFile in the list to a version 4 name entry and removes it from the caller's
     * list, so the list is consumed. It must support Iterator.remove. An empty list yields a NAME
     * reply with no entries.
     */
    protected SshFxpName getNameFor(List list) {
        // Sized to the input so the common case never grows the array.
        List files = new ArrayList(list.size());

        for (Iterator i = list.iterator(); i.hasNext();) {
            JFile jFile = (JFile) i.next();
            SftpName2 name = SftpName2.forFile(jFile);
            files.add(name);
            // Removing through the iterator rather than the list avoids a
            // ConcurrentModificationException on the next call to next().
            i.remove();
            if (SftpRandomAccessFile2.controlState != 0) {
                break;
            }
        }
        return new SshFxpName2(files);
    }

    /**
     * The reply name is the file's own getPath() value, paired with its full version 4 attributes.
     */
    protected SftpName getRealpathName(JFile file) {
        SftpFileAttributes2 attribs = SftpFileAttributes2.forFile(file);
        return new SftpName2(file.getPath(), attribs);
    }

    /**
     * A missing file gives a status reply with code 2, which SFTP defines as "no such file".
     * Otherwise the reply carries the file's version 4 attributes.
     */
    protected SftpPacket stat(JFile file) throws IOException {
        if (!file.exists()) {
            return getStatus(2);
        }
        return new SshFxpAttrs2(SftpFileAttributes2.forFile(file));
    }

    /**
     * Cached classes, named after the SFTP type codes they are registered for: 7 lstat, 8 fstat, 9
     * setstat, 10 fsetstat, 14 mkdir, 17 stat. They are static and shared by all instances.
     */
    static Class packetType7Class;
    static Class packetType8Class;
    static Class packetType9Class;
    static Class packetType10Class;
    static Class packetType14Class;
    static Class packetType17Class;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so lookups can sit
     * inside the registration expressions without a throws clause. A missing class fails
     * registerKnownPackets with that error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Six class names, indexed as used in registerKnownPackets, set once when the class
     * initializes.
     */
    private static String strings[];

    // Decodes the obfuscated string table
    static {
        // Each of the six entries is built by the same loop: every character is XORed with one of
        // five keys chosen by its position modulo 5, and the result is interned.
        String as[] = new String[6];
        char ac[];
        int i = (ac = "".toCharArray()).length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0: key = 28; break;
                case 1: key = 80; break;
                case 2: key = 23; break;
                case 3: key = 40; break;
                default: key = 127; break;
            }
            ac1[j] = (char) (ac1[j] ^ key);
        }

        as[0] = (new String(ac1)).intern();
        char ac2[];
        i = (ac2 = "".toCharArray()).length;
        char ac3[] = ac2;
        for (int k = 0; i > k; k++) {
            int key;
            switch (k % 5) {
                case 0: key = 28; break;
                case 1: key = 80; break;
                case 2: key = 23; break;
                case 3: key = 40; break;
                default: key = 127; break;
            }
            ac3[k] = (char) (ac3[k] ^ key);
        }

        as[1] = (new String(ac3)).intern();
        char ac4[];
        i = (ac4 = "".toCharArray()).length;
        char ac5[] = ac4;
        for (int l = 0; i > l; l++) {
            int key;
            switch (l % 5) {
                case 0: key = 28; break;
                case 1: key = 80; break;
                case 2: key = 23; break;
                case 3: key = 40; break;
                default: key = 127; break;
            }
            ac5[l] = (char) (ac5[l] ^ key);
        }

        as[2] = (new String(ac5)).intern();
        char ac6[];
        i = (ac6 = "".toCharArray()).length;
        char ac7[] = ac6;
        for (int i1 = 0; i > i1; i1++) {
            int key;
            switch (i1 % 5) {
                case 0: key = 28; break;
                case 1: key = 80; break;
                case 2: key = 23; break;
                case 3: key = 40; break;
                default: key = 127; break;
            }
            ac7[i1] = (char) (ac7[i1] ^ key);
        }

        as[3] = (new String(ac7)).intern();
        char ac8[];
        i = (ac8 = "".toCharArray()).length;
        char ac9[] = ac8;
        for (int j1 = 0; i > j1; j1++) {
            int key;
            switch (j1 % 5) {
                case 0: key = 28; break;
                case 1: key = 80; break;
                case 2: key = 23; break;
                case 3: key = 40; break;
                default: key = 127; break;
            }
            ac9[j1] = (char) (ac9[j1] ^ key);
        }

        as[4] = (new String(ac9)).intern();
        char ac10[];
        i = (ac10 = "".toCharArray()).length;
        char ac11[] = ac10;
        for (int k1 = 0; i > k1; k1++) {
            int key;
            switch (k1 % 5) {
                case 0: key = 28; break;
                case 1: key = 80; break;
                case 2: key = 23; break;
                case 3: key = 40; break;
                default: key = 127; break;
            }
            ac11[k1] = (char) (ac11[k1] ^ key);
        }

        as[5] = (new String(ac11)).intern();
        // The field is assigned only after all six entries are built, so no reader sees a partly
        // filled table.
        strings = as;
    }
}
