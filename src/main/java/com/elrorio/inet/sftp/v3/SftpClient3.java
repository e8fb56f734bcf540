/*
 * SFTP protocol version 3 client that adds symbolic-link requests and stricter reply checks on top
 * of SftpClient2. Construction registers packet classes and then starts the protocol. The file
 * objects it hands out are SftpFile3 instances bound to this client. readLink and symlink build
 * SshFxpReadlink and SshFxpSymlink requests and send them through inherited request methods, and
 * the overridden assertNoError and assertStatusOK use SshFxpStatus2 replies to decide whether a
 * request failed. The status packet class is loaded by name once and cached in a static field that
 * all clients share.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Checks;

public class SftpClient3 extends SftpClient2 {

    public static final int VERSION = 3;
    /**
     * Holds the loaded status packet class for every instance, so later clients reuse it instead
     * of looking the name up again.
     */
    static Class packetClass;
    private static String[] strings;

    /**
     * setupReader runs before initProtocol so that packet types are registered before protocol
     * start reads any reply.
     */
    public SftpClient3(SessionClient connection, SftpConfiguration configuration) throws SftpException {
        super(VERSION, connection, configuration);
        setupReader();
        initProtocol();
    }

    /**
     * Unlike the public constructor, this one neither registers packets nor starts the protocol,
     * so a subclass that calls it must do both itself.
     */
    protected SftpClient3(int version, SessionClient connection, SftpConfiguration configuration) {
        super(version, connection, configuration);
    }

    /**
     * Calls super first so SftpClient2's registrations are made, then registers the cached or
     * newly loaded class for the status packet type.
     */
    protected void setupReader() {
        super.setupReader();
        Class theClass = packetClass;
        if (SftpFile3.checkFlag == 0) {
            if (theClass == null) {
                theClass = loadClass(strings[3]);
                packetClass = theClass;
            } else {
                theClass = packetClass;
            }
        }
        registerPacket(SshFxpStatus.TYPE, theClass);
    }

    public JFile getFile(String path) {
        Checks.checkNotNull(path);
        return new SftpFile3(path, this);
    }

    public JFile getFile(JFile parent, String name) {
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        // A parent of another file class fails this check, because the SftpFile3 constructor needs
        // an SftpFile3 parent.
        Checks.checkArgument(parent instanceof SftpFile3, strings[0]);
        return new SftpFile3((SftpFile3) parent, name, this);
    }

    public JFile getFile(JFile parent, String name, SftpFileAttributes attributes) {
        Checks.checkNotNull(parent);
        Checks.checkNotNull(name);
        Checks.checkArgument(parent instanceof SftpFile3, strings[0]);
        return new SftpFile3((SftpFile3) parent, name, attributes, this);
    }

    /**
     * Returns the file name of the first entry in the NAME reply. assertNoError turns a status
     * reply into an exception, and any other reply type or an empty name list raises
     * RequestException.
     */
    public String readLink(String linkPath) throws SftpException {
        SshFxpReadlink request;
        SftpPacket response;
        SshFxpName fxpName;
        SftpName[] names;

        boolean flag = SftpFile3.checkFlag != 0;

        request = new SshFxpReadlink(linkPath);
        response = sendRequest(request);
        assertNoError(request, response);

        Object msg = response;
        if (!flag) {
            if (!(msg instanceof SshFxpName)) {
                throw new RequestException(strings[1], request, response);
            }
            msg = response;
        }

        fxpName = (SshFxpName) msg;
        names = fxpName.getNames();

        if (flag) {
            String fileName = names[0].getFileName();
            Checks.flag = !Checks.flag;
            return fileName;
        }

        if (names.length == 0) {
            throw new RequestException(strings[2], request, response);
        }

        return names[0].getFileName();
    }

    /**
     * The link path is passed first and the target second, and SshFxpSymlink writes them in that
     * order.
     */
    public void symlink(String linkPath, String targetPath) throws SftpException {
        sendStatusRequest(new SshFxpSymlink(linkPath, targetPath));
    }

    /**
     * For requests that expect a data reply, any SshFxpStatus2 reply counts as failure whatever
     * its code, and its message becomes the exception text; other replies pass.
     */
    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        Object msg = response;

        if (SftpFile3.checkFlag == 0) {
            if (!(msg instanceof SshFxpStatus2)) {
                return;
            }
            msg = response;
        }

        SshFxpStatus2 fxpStatus = (SshFxpStatus2) msg;
        throw new RequestException(fxpStatus.getMessage(), request, response);
    }

    /**
     * For requests that expect only a status, the reply must be an SshFxpStatus2 with code 0; a
     * non-status reply or a non-zero code throws RequestException.
     */
    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
        Object msg = response;

        if (SftpFile3.checkFlag == 0) {
            if (!(msg instanceof SshFxpStatus2)) {
                throw new RequestException(strings[1], request, response);
            }
            msg = response;
        }

        SshFxpStatus2 fxpStatus = (SshFxpStatus2) msg;
        if (fxpStatus.getCode() != 0) {
            throw new RequestException(fxpStatus.getMessage(), request, response);
        }
    }

    /**
     * Rethrows a missing class as the unchecked NoClassDefFoundError, so setupReader needs no
     * checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    static {

        String[] strs = new String[4];
        strs[0] = "".intern();
        strs[1] = "".intern();
        strs[2] = "".intern();
        strs[3] = "".intern();
        strings = strs;
    }
}
