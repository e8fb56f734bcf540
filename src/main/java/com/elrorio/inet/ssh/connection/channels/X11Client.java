package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.address.HostPort;
import com.elrorio.inet.ssh.connection.Connection;

public class X11Client extends Channel {

    protected static Channel$Parameters open(long localChannelNo, long localWindowSize, long localPacketSize, HostPort address, Connection connection) {
      return null;
    }

    public X11Client(long localChannelNo, long localWindowSize, long localPacketSize, HostPort address, Connection connection) {
        super(open(localChannelNo, localWindowSize, localPacketSize, address, connection), connection);

        this.connection.addChannel(this);
    }
}
