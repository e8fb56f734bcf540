package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A transport for the control or data connection of an FTP session: either an
 * outgoing connection to the server or, in active mode, one that the server
 * opens to a port this side listens on.
 */
public interface FtpConnection {

    /**
     * Connects to <code>host</code> on <code>port</code>.
     *
     * @param timeout
     *            connect and read timeout in milliseconds, 0 for none.
     * @param linger
     *            linger time on close in seconds, 0 or less for the system
     *            default.
     */
    void openOutgoing(String host, int port, int timeout, int linger) throws FtpException;

    /**
     * Starts listening on <code>port</code> (0 for any free port) for the
     * connection that {@link #openIncoming(int, int)} accepts.
     */
    void prepareIncoming(int port, int timeout) throws FtpException;

    /**
     * Waits for the server to connect to the port made ready by
     * {@link #prepareIncoming(int, int)}.
     */
    void openIncoming(int timeout, int linger) throws FtpException;

    boolean isOpen();

    void close();

    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;
}
