/*
 * Client for SFTP version 4, extending the version 3 client. Construction registers the version 4
 * reply classes for ATTRS, NAME and STATUS, then starts the protocol. It creates SftpFile4 objects
 * and sends stat, mkdir, setstat, fsetstat and open requests in their version 4 forms. The three
 * stat requests all ask for the same attribute mask from getStatFlags. Attribute arguments are
 * cast to SftpFileAttributes2, so callers must pass version 4 attributes. Reply class names and
 * two argument-check messages come from a static string table filled once at class initialization.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Checks;

public class SftpClient4 extends SftpClient3 {

    public static final int VERSION = 4;

    /**
     * Cached reply classes, named after the SFTP type codes they serve: 105 ATTRS, 104 NAME, 101
     * STATUS. They are resolved on first registration and shared by all instances.
     */
    static Class packetType105Class;
    static Class packetType104Class;
    static Class packetType101Class;

    /**
     * The reply classes are registered by setupReader before initProtocol runs, so they are
     * already in place for the first exchange.
     */
    public SftpClient4(SessionClient client, SftpConfiguration sftpConfig) throws SftpException {
        super(VERSION, client, sftpConfig);

        setupReader();
        initProtocol();
    }

    /**
     * Calls neither setupReader nor initProtocol. A subclass constructor must call them itself, in
     * that same order, as the public constructor does.
     */
    protected SftpClient4(int version, SessionClient client, SftpConfiguration sftpConfig) {
        super(version, client, sftpConfig);
    }

    /**
     * Keeps the version 3 registrations by calling super first, then adds the three version 4
     * reply types. The string indices run 1, 0, 2 for ATTRS, NAME and STATUS.
     */
    protected void setupReader() {
        int state = SftpRandomAccessFile2.controlState;
        super.setupReader();
        // Packet classes are resolved lazily and cached in the static fields
        registerPacket(SshFxpAttrs.TYPE, state != 0 ? packetType105Class : packetType105Class == null ? (packetType105Class = classForName(strings[1])) : packetType105Class);
        registerPacket(SshFxpName.TYPE, state != 0 ? packetType104Class : packetType104Class == null ? (packetType104Class = classForName(strings[0])) : packetType104Class);
        registerPacket(SshFxpStatus.TYPE, state != 0 ? packetType101Class : packetType101Class == null ? (packetType101Class = classForName(strings[2])) : packetType101Class);
        if (Checks.controlFlag) {
            state++;
            SftpRandomAccessFile2.controlState = state;
        }
    }

    /**
     * A null path is rejected before any SftpFile4 is created.
     */
    public JFile getFile(String path) {
        Checks.checkNotNull(path);
        return new SftpFile4(path, this);
    }

    /**
     * The parent must be an SftpFile4 because that constructor takes it in that type; strings[3]
     * is the failure message. A null parent fails the first check before instanceof is tested.
     */
    public JFile getFile(JFile parent, String name) {
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        Checks.checkArgument(parent instanceof SftpFile4, strings[3]);
        return new SftpFile4((SftpFile4) parent, name, this);
    }

    /**
     * The checks run in order: a null parent or name is reported first, then a wrong parent type,
     * then an attr that is not SftpFileAttributes2. A null attr also fails that last check,
     * because instanceof is false for null.
     */
    public JFile getFile(JFile parent, String name, SftpFileAttributes attr) {
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        Checks.checkArgument(parent instanceof SftpFile4, strings[3]);
        Checks.checkArgument(attr instanceof SftpFileAttributes2, strings[4]);
        return new SftpFile4((SftpFile4) parent, name, (SftpFileAttributes2) attr, this);
    }

    public void mkdir(String remote, SftpFileAttributes attr) throws SftpException {
        // Sends the version 4 mkdir and waits on its status reply. An attr that is not version 4
        // throws ClassCastException before anything is sent.
        sendStatusRequest(new SshFxpMkdir2(remote, (SftpFileAttributes2) attr));
    }

    public SftpFileAttributes stat(String remote) throws SftpException {
        // Asks only for the attributes in getStatFlags; the reply is handled by the inherited
        // getStat.
        return getStat(new SshFxpStat2(remote, getStatFlags()));
    }

    /**
     * Builds a fresh mask on each call, so no caller can change a shared one. It requests create
     * time, owner and group, permissions and size. It is protected so a subclass can request more.
     */
    protected AttributePresenceFlags2 getStatFlags() {
        AttributePresenceFlags2 flags = new AttributePresenceFlags2();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();
        return flags;
    }

    public SftpFileAttributes lstat(String remote) throws SftpException {
        // Same mask as stat. Under the SFTP standard, lstat reports on a symbolic link itself
        // rather than on its target.
        return getStat(new SshFxpLstat2(remote, getStatFlags()));
    }

    public SftpFileAttributes fstat(byte handle[]) throws SftpException {
        // Works on a handle from open instead of a path, with the same attribute mask.
        return getStat(new SshFxpFstat2(handle, getStatFlags()));
    }

    public void setStat(String remote, SftpFileAttributes attr) throws SftpException {
        // Like setFstat, it casts attr to the version 4 type before building the request.
        sendStatusRequest(new SshFxpSetstat2(remote, (SftpFileAttributes2) attr));
    }

    public void setFstat(byte handle[], SftpFileAttributes attr) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2) attr));
    }

    /**
     * Returns the handle bytes that fstat and setFstat take. The flags, access mask and version 4
     * attributes go into a single open request.
     */
    public byte[] open(String remote, JFileOpenFlags flags, JAcl.Mask accessMask, SftpFileAttributes attr)
            throws SftpException {
        return open(new SshFxpOpen2(remote, flags, accessMask, (SftpFileAttributes2) attr));
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so it can be used
     * inside the registration expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Five entries: indices 0 to 2 name the reply classes, and 3 and 4 are the messages for the
     * getFile argument checks.
     */
    private static String strings[];

    // Decodes the obfuscated string table
    static {
        // Every entry is built by the same loop: each character is XORed with one of five keys
        // chosen by its position modulo 5, and the result is interned.
        String as[] = new String[5];
        char ac[];
        int i = (ac = "".toCharArray()).length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0: key = 110; break;
                case 1: key = 45; break;
                case 2: key = 49; break;
                case 3: key = 32; break;
                default: key = 116; break;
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
                case 0: key = 110; break;
                case 1: key = 45; break;
                case 2: key = 49; break;
                case 3: key = 32; break;
                default: key = 116; break;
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
                case 0: key = 110; break;
                case 1: key = 45; break;
                case 2: key = 49; break;
                case 3: key = 32; break;
                default: key = 116; break;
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
                case 0: key = 110; break;
                case 1: key = 45; break;
                case 2: key = 49; break;
                case 3: key = 32; break;
                default: key = 116; break;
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
                case 0: key = 110; break;
                case 1: key = 45; break;
                case 2: key = 49; break;
                case 3: key = 32; break;
                default: key = 116; break;
            }
            ac9[j1] = (char) (ac9[j1] ^ key);
        }

        as[4] = (new String(ac9)).intern();
        // The field is published only after all five entries are built.
        strings = as;
    }
}
