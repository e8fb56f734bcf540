package com.elrorio.inet.ssh.connection.channels;

/**
 * The numbers and sizes that both ends of a channel agreed on when it was
 * opened (RFC 4254 section 5.1).
 */
public class Channel$Parameters {

    private final String channelType;
    private final long localNo;
    private final long localWindowSize;
    private final long localPacketSize;
    private final long remoteNo;
    private final long remoteWindowSize;
    private final long remotePacketSize;

    public Channel$Parameters(String channelType,
                              long localNo,
                              long localWindowSize,
                              long localPacketSize,
                              long remoteNo,
                              long remoteWindowSize,
                              long remotePacketSize) {
        this.channelType = channelType;
        this.localNo = localNo;
        this.localWindowSize = localWindowSize;
        this.localPacketSize = localPacketSize;
        this.remoteNo = remoteNo;
        this.remoteWindowSize = remoteWindowSize;
        this.remotePacketSize = remotePacketSize;
    }

    public String getChannelType() {
        return channelType;
    }

    public long getLocalNo() {
        return localNo;
    }

    public long getLocalWindowSize() {
        return localWindowSize;
    }

    public long getLocalPacketSize() {
        return localPacketSize;
    }

    public long getRemoteNo() {
        return remoteNo;
    }

    public long getRemoteWindowSize() {
        return remoteWindowSize;
    }

    public long getRemotePacketSize() {
        return remotePacketSize;
    }
}
