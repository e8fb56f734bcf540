/*
 * Extends the base dispatcher with a rename handler. A version 2 dispatcher must implement every
 * base handler as well as this one.
 */
package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * Dispatches the requests of SFTP version 2.
 */
public interface PacketDispatcher2 extends PacketDispatcher {

    SftpPacket onSshFxpRename(SshFxpRename packet) throws IOException;
}
