/*
 * Opens an x11 channel toward the peer and wraps it. The static open helper encodes one host as an
 * SSH string and its port as a uint32, sends the open request and builds Channel.Parameters from
 * the confirmation. The constructor then adds the channel to the connection.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.address.HostPort;
import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class X11Client extends Channel {

    /**
     * Unlike TcpChannel, the caller supplies the local channel number instead of taking the next
     * one from the connection. Only a single host and port pair is sent as the open data.
     */
    protected static Channel.Parameters open(long localChannelNo, long localWindowSize, long localPacketSize, HostPort address, Connection connection) throws IOException, ConnectionException {
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      SshString.writeStringTo(address.getHost(), data);
      SshUint32.writeIntTo(address.getPort(), data);
      SshMsgChannelOpenConfirmation confirmation = connection.requestChannel(
              new SshMsgChannelOpen("x11", localChannelNo, localWindowSize, localPacketSize, data.toByteArray()));
      return new Channel.Parameters("x11", localChannelNo, localWindowSize, localPacketSize,
              confirmation.getSenderChannel(), confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize());
    }

    public X11Client(long localChannelNo, long localWindowSize, long localPacketSize, HostPort address, Connection connection) throws IOException, ConnectionException {
        super(open(localChannelNo, localWindowSize, localPacketSize, address, connection), connection);

        // Registration happens only after super returns, once requestChannel has produced the
        // confirmation.
        this.connection.addChannel(this);
    }
}
