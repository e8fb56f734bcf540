package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that a {@link PacketDispatcher} can handle.
 */
public interface Dispatchable {

    /**
     * Hands this packet to the matching method of the dispatcher.
     *
     * @return the reply of the dispatcher
     * @exception IOException if the request cannot be handled
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
