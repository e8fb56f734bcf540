package com.elrorio.inet.sftp;

/**
 * The server answered with another protocol version than the client proposed.
 */
public class BadVersionException extends SftpException {

    public BadVersionException(int clientVersion, int serverVersion) {
        super("client version " + clientVersion + ", server version " + serverVersion);
    }
}
