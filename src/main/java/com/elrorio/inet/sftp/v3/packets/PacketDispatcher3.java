/*
 * Adds readlink and symlink handlers on top of the version 2 dispatcher, so an implementation must
 * also handle rename and every base request.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.v2.packets.PacketDispatcher2;

import java.io.IOException;

/**
 * Dispatches the requests of SFTP version 3.
 */
public interface PacketDispatcher3 extends PacketDispatcher2 {

    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
