/*
 * Holds one FTP connection over plain TCP, either connecting out to the server or listening for
 * the server to connect in. An incoming connection takes two calls in order: prepareIncoming binds
 * the listener, then openIncoming accepts one connection and always drops the listener. Whichever
 * way it was opened, the accepted or connected socket serves both streams until close.
 */
package com.elrorio.inet.ftp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An {@link FtpConnection} over plain TCP sockets.
 */
public class SocketConnection implements FtpConnection {

    /**
     * Null until a connection succeeds and again after close or a failed accept.
     */
    private Socket socket;
    /**
     * Non-null only between prepareIncoming and the end of openIncoming.
     */
    private ServerSocket serverSocket;

    @Override
    public void openOutgoing(String host, int port, int timeout, int linger) throws FtpException {
        // Assigned to the field only after connect and configure both succeed, so a failed attempt
        // leaves the field unchanged.
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeout);
            configure(s, timeout, linger);
        } catch (IOException e) {
            closeQuietly(s);
            throw new FtpException(e.getMessage(), e);
        }
        socket = s;
    }

    @Override
    public void prepareIncoming(int port, int timeout) throws FtpException {
        try {
            // The timeout bounds how long accept waits; on expiry a SocketTimeoutException, which
            // is an IOException, becomes an FtpException.
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(timeout);
        } catch (IOException e) {
            // Closes the current socket as well as the listener.
            close();
            throw new FtpException(e.getMessage(), e);
        }
    }

    @Override
    public void openIncoming(int timeout, int linger) throws FtpException {
        if (serverSocket == null) {
            throw new FtpException("No port is listening for the data connection");
        }
        try {
            socket = serverSocket.accept();
            configure(socket, timeout, linger);
        } catch (IOException e) {
            close();
            throw new FtpException(e.getMessage(), e);
        } finally {
            closeQuietly(serverSocket);
            serverSocket = null;
        }
    }

    @Override
    public boolean isOpen() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void close() {
        closeQuietly(socket);
        closeQuietly(serverSocket);
        socket = null;
        serverSocket = null;
    }

    @Override
    public InputStream getInputStream() throws FtpException {
        try {
            return openSocket().getInputStream();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws FtpException {
        try {
            return openSocket().getOutputStream();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    /**
     * Stream getters fail unless the socket is connected and not yet closed.
     */
    private Socket openSocket() throws FtpException {
        if (!isOpen()) {
            throw new FtpException("The connection is not open");
        }
        return socket;
    }

    private static void configure(Socket s, int timeout, int linger) throws IOException {
        s.setSoTimeout(timeout);
        // A linger of zero or less keeps the platform's default close behaviour.
        if (linger > 0) {
            s.setSoLinger(true, linger);
        }
    }

    /**
     * Accepts null, so close can run in any state.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
