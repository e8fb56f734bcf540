/*
 * Builds channels that carry a TCP connection, in two directions. createDirect asks the peer to
 * open a channel and uses its confirmation. createForwarded takes an open message the peer sent
 * and reads the addresses from its data. Both paths build Channel.Parameters and pass them, with
 * the connection and originator addresses, to the constructor, which registers the channel with
 * the connection. The open data holds two host and port pairs, each an SSH string followed by a
 * uint32, with the connection address first.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.address.HostPort;
import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TcpChannel extends Channel {
    /**
     * Index 0 is the type for channels this side opens through createDirect. Index 1 is the type
     * for channels the peer opens, built through createForwarded.
     */
    public static String[] channelTypes = new String[2];
    /**
     * The first pair in the open data.
     */
    private final HostPort connectionAddress;

    /**
     * The second pair in the open data.
     */
    private final HostPort originatorAddress;

    static {
        channelTypes[0] = "".intern();
        channelTypes[1] = "".intern();
    }

    /**
     * All three references are asserted non-null before anything is sent. The open exchange with
     * the peer finishes inside openChannel, before the TcpChannel object is built.
     */
    public static TcpChannel createDirect(long localWindowSize,
                                                long localPacketSize,
                                                HostPort connectionAddress,
                                                HostPort originatorAddress,
                                                Connection connection)
                                         throws IOException, ConnectionException {
        Assert.notNull(connectionAddress);
        Assert.notNull(originatorAddress);
        Assert.notNull(connection);

        Channel.Parameters channelParameters =
                openChannel(channelTypes[0],
                                   localWindowSize,
                                   localPacketSize,
                                   connectionAddress,
                                   originatorAddress,
                                   connection);

        return new TcpChannel(channelParameters,
                                        connectionAddress,
                                        originatorAddress,
                                        connection);
    }

    /**
     * No confirmation is sent here; only the local parameters are built. The peer's channel
     * number, window and packet limit come from its open message.
     */
    public static TcpChannel createForwarded(long localWindowSize,
                                                   long localPacketSize,
                                                   SshMsgChannelOpen open,
                                                   Connection connection)
                                            throws IOException {
        Assert.notNull(open);
        Assert.notNull(connection);

        // A local id is taken from the connection even though no message carrying it is sent in
        // this method.
        long localChannelId = connection.getNextChannelId();

        Channel.Parameters channelParameters =
                new Channel.Parameters(channelTypes[1],
                                              localChannelId,
                                              localWindowSize,
                                              localPacketSize,
                                              open.getSenderChannel(),
                                              open.getInitialWindowSize(),
                                              open.getMaxPacketSize());

        // Reads in the order getOpenChannelData writes: host string and port uint32 for the
        // connection address, then the same for the originator.
        ByteArrayInputStream in = new ByteArrayInputStream(open.getData());

        HostPort connectionAddress =
                new HostPort(SshString.readStringFrom(in),
                                  SshUint32.readIntFrom(in));

        HostPort originatorAddress =
                new HostPort(SshString.readStringFrom(in),
                                  SshUint32.readIntFrom(in));

        return new TcpChannel(channelParameters,
                                        connectionAddress,
                                        originatorAddress,
                                        connection);
    }

    /**
     * Takes the next local id, sends an open of the given type with the encoded addresses, and
     * uses the confirmation from requestChannel for the remote half.
     */
    protected static Channel.Parameters openChannel(String channelType,
                                                          long localWindowSize,
                                                          long localPacketSize,
                                                          HostPort connectionAddress,
                                                          HostPort originatorAddress,
                                                          Connection connection)
                                                   throws IOException, ConnectionException {
        long localChannelId = connection.getNextChannelId();

        byte[] data =
                getOpenChannelData(connectionAddress, originatorAddress);
        SshMsgChannelOpenConfirmation confirmation =
                connection.requestChannel(new SshMsgChannelOpen(channelType,
                                                                       localChannelId,
                                                                       localWindowSize,
                                                                       localPacketSize,
                                                                       data));

        // The local window and packet size are echoed unchanged from the arguments; only the
        // remote fields come from the confirmation.
        return new Channel.Parameters(channelType,
                                                                        localChannelId,
                                                                        localWindowSize,
                                                                        localPacketSize,
                                                                        confirmation.getSenderChannel(),
                                                                        confirmation.getInitialWindowSize(),
                                                                        confirmation.getMaxPacketSize());
    }

    /**
     * Each host is written as an SSH string (uint32 length, then bytes) and each port as a
     * big-endian uint32. For example, host "h" and port 22 become 00 00 00 01 68 00 00 00 16,
     * followed by the originator pair in the same form.
     */
    protected static byte[] getOpenChannelData(HostPort connectionAddress,
                                                     HostPort originatorAddress)
                                              throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        SshString.writeStringTo(connectionAddress.getHost(), out);
        SshUint32.writeIntTo(connectionAddress.getPort(), out);
        SshString.writeStringTo(originatorAddress.getHost(), out);
        SshUint32.writeIntTo(originatorAddress.getPort(), out);

        return out.toByteArray();
    }

    /**
     * Protected, so outside code builds instances through createDirect, createForwarded or a
     * subclass. Registration with the connection happens after both addresses are stored.
     */
    protected TcpChannel(Channel.Parameters channelParameters,
                               HostPort connectionAddress,
                               HostPort originatorAddress,
                               Connection connection) {
        super(channelParameters, connection);

        this.connectionAddress = connectionAddress;
        this.originatorAddress = originatorAddress;
        this.connection.addChannel(this);
    }

    /**
     * Each getter reads part of an address fixed at construction.
     */
    public String getConnectionHost() {
        return connectionAddress.getHost();
    }

    public int getConnectionPort() {
        return connectionAddress.getPort();
    }

    public String getOriginatorHost() {
        return originatorAddress.getHost();
    }

    public int getOriginatorPort() {
        return originatorAddress.getPort();
    }

}
