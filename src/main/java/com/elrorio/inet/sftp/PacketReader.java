package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads SFTP packets from a stream: a uint32 length, then that many bytes of
 * which the first is the packet type. The class registered for the type reads
 * the rest.
 */
public class PacketReader {

    private final InputStream in;
    private final Map packetClasses = Collections.synchronizedMap(new HashMap());

    public PacketReader(InputStream in) {
        Checks.notNull(in);
        this.in = in;
    }

    /**
     * Sets the class that reads packets of the given type.
     */
    public void registerPacket(int type, Class packetClass) {
        Checks.notNull(packetClass);
        packetClasses.put(Integer.valueOf(type), packetClass);
    }

    public void unregisterPacket(int type) {
        packetClasses.remove(Integer.valueOf(type));
    }

    public boolean knowsPacket(int type) {
        return packetClasses.containsKey(Integer.valueOf(type));
    }

    /**
     * Reads the next packet.
     *
     * @return the packet read
     * @exception IOException if the stream fails or ends, or the packet type is not registered
     */
    public SftpPacket readPacket() throws IOException {
        int length = SshUint32.readIntFrom(in);
        if (length < 1) {
            throw new SftpException("bad packet length " + length);
        }
        byte[] data = ReadUtil.read(length, in);
        int type = data[0] & 0xff;
        Class packetClass = (Class) packetClasses.get(Integer.valueOf(type));
        if (packetClass == null) {
            throw new SftpException("unknown packet type " + type);
        }
        return SftpPacket.readFrom(new ByteArrayInputStream(data, 1, length - 1), packetClass);
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
