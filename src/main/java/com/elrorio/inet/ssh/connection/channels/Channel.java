/*
 * Carries one channel's data in both directions. The connection's reader thread calls
 * dispatchMessage, which queues received data, raises the send window, records EOF and close, and
 * hands requests to the dispatcher or answers to sendRequest. Application threads read and write
 * through the two streams and block on the channel's monitor until dispatchMessage calls
 * notifyAll. Reading returns window to the peer in batches, and writing spends the peer's window
 * in pieces no larger than its packet size. close sends the channel close once, and the channel
 * leaves the connection only after the peer's close has also arrived.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.util.MessageQueue;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * A channel of the connection protocol (RFC 4254 section 5). The data that the
 * peer sends on it is read from {@link #getInputStream()}; what is written to
 * {@link #getOutputStream()} is sent to the peer in packets that fit the window
 * and the packet size the peer granted. The local window is adjusted as the
 * data received is read.
 */
public class Channel {

    public static boolean skipChecks;

    protected final Connection connection;

    /** Carries out the requests that arrive on the channel; none are accepted without one. */
    protected SessionServer.RequestProcessor dispatcher;

    private final Parameters parameters;

    /**
     * Received chunks in arrival order; incomingPos is the offset already read in the first one.
     */
    private final LinkedList incoming = new LinkedList();
    private int incomingPos;
    /**
     * Bytes read since the last window adjustment sent to the peer.
     */
    private long consumed;
    /**
     * Bytes the peer still accepts: lowered before each data packet and raised by window
     * adjustments.
     */
    private long remoteWindow;

    private boolean eofReceived;
    private boolean eofSent;
    private boolean closeReceived;
    private boolean closeSent;

    /**
     * Receives the success or failure answering the single request in flight.
     */
    private final MessageQueue replies = new MessageQueue();
    /**
     * Serializes sendRequest, so each reply is matched with the one request waiting for it.
     */
    private final Object requestLock = new Object();

    private final InputStream in = new InputStream() {
        public int read() throws IOException {
            byte[] b = new byte[1];
            // Masks the byte to 0..255 so that -1 only means end of stream.
            return readData(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return readData(b, off, len);
        }

        public int available() {
            return availableData();
        }
    };

    private final OutputStream out = new OutputStream() {
        public void write(int b) throws IOException {
            writeData(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            writeData(b, off, len);
        }

        // Closing the output stream sends only EOF; the channel stays open for reading.
        public void close() throws IOException {
            sendEof();
        }
    };

    protected Channel(Parameters parameters, Connection connection) {
        Checks.notNull(parameters);
        Checks.notNull(connection);

        this.parameters = parameters;
        this.connection = connection;
        // Starts from the peer's initial window agreed at open.
        this.remoteWindow = parameters.getRemoteWindowSize();
    }

    public long getLocalNo() {
        return parameters.getLocalNo();
    }

    public long getRemoteNo() {
        return parameters.getRemoteNo();
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public synchronized boolean isClosed() {
        return closeSent || closeReceived;
    }

    protected void sendMessage(Message message) throws IOException {
        connection.sendMessage(message);
    }

    /**
     * Sends a request that wants a reply and waits for the reply.
     *
     * @throws ConnectionException
     *             if the peer refuses the request or the channel is closed.
     */
    protected void sendRequest(String requestType, byte[] data) throws IOException, ConnectionException {
        synchronized (requestLock) {
            if (isClosed()) {
                throw new ConnectionException("Channel closed");
            }
            sendMessage(new SshMsgChannelRequest(getRemoteNo(), requestType, true, data));

            // Waits for the reader thread's answer. close puts in a failure, so a waiter is
            // released as refused.
            if (replies.nextMessage() instanceof SshMsgChannelFailure) {
                throw new ConnectionException("Request refused: " + requestType);
            }
        }
    }

    /**
     * Handles a message that the peer sent on this channel.
     */
    public void dispatchMessage(Message message) throws IOException {
        if (message instanceof SshMsgChannelData) {
            byte[] data = ((SshMsgChannelData) message).getData();
            synchronized (this) {
                // Empty packets and data after the peer's EOF are dropped; waking waiters lets a
                // blocked read continue.
                if (data.length > 0 && !eofReceived) {
                    incoming.addLast(data);
                    notifyAll();
                }
            }
        } else if (message instanceof SshMsgChannelWindowAdjust) {
            synchronized (this) {
                // Wakes writers blocked on a zero window.
                remoteWindow += ((SshMsgChannelWindowAdjust) message).getBytesToAdd();
                notifyAll();
            }
        } else if (message instanceof SshMsgChannelEof) {
            synchronized (this) {
                eofReceived = true;
                notifyAll();
            }
        } else if (message instanceof SshMsgChannelClose) {
            synchronized (this) {
                closeReceived = true;
                notifyAll();
            }
            // Answers the peer's close with ours; because closeReceived is now set, the channel
            // also leaves the connection.
            close();
        } else if (message instanceof SshMsgChannelRequest) {
            SshMsgChannelRequest request = (SshMsgChannelRequest) message;
            if (dispatcher != null) {
                dispatcher.processRequest(request);
            } else if (request.wantReply()) {
                sendMessage(new SshMsgChannelFailure(getRemoteNo()));
            }
        } else if (message instanceof SshMsgChannelSuccess || message instanceof SshMsgChannelFailure) {
            replies.putMessage(message);
        }
    }

    /**
     * Sends the close of this channel unless it was sent already; once the peer
     * has closed it too, the channel leaves the connection.
     */
    public void close() {
        boolean send;
        boolean remove;
        synchronized (this) {
            // Example: a local close sends the message but keeps the channel registered. The
            // peer's close then calls close again, which sends nothing and removes the channel.
            send = !closeSent;
            closeSent = true;
            remove = closeReceived;
            notifyAll();
        }

        if (send) {
            // a request still waiting for its reply gets none now
            replies.putMessage(new SshMsgChannelFailure(getLocalNo()));
            try {
                sendMessage(new SshMsgChannelClose(getRemoteNo()));
            } catch (IOException e) {
                // the connection is gone, and the channel with it
            }
        }

        if (remove) {
            connection.removeChannel(this);
        }
    }

    private synchronized int availableData() {
        int available = 0;
        for (int i = 0; i < incoming.size(); i++) {
            available += ((byte[]) incoming.get(i)).length;
        }
        // Subtracts what was already taken from the first chunk.
        return available - incomingPos;
    }

    private int readData(byte[] b, int off, int len) throws IOException {
        // A zero-length read returns at once without blocking.
        if (len == 0) {
            return 0;
        }

        int count;
        long adjust = 0;
        synchronized (this) {
            // Waits for data, the peer's EOF or a close on either side.
            while (incoming.isEmpty() && !eofReceived && !isClosed()) {
                waitForChange();
            }
            // Data queued before EOF or close is still returned; only an empty queue ends the
            // stream.
            if (incoming.isEmpty()) {
                return -1;
            }

            byte[] data = (byte[]) incoming.getFirst();
            // Copies at most the rest of the first chunk, so a read may return fewer bytes than
            // asked.
            count = Math.min(len, data.length - incomingPos);
            System.arraycopy(data, incomingPos, b, off, count);
            incomingPos += count;
            if (incomingPos == data.length) {
                incoming.removeFirst();
                incomingPos = 0;
            }

            consumed += count;
            // Window is returned in batches of at least half the local window. With 65535 the
            // adjustment is sent once 32767 bytes are read, and it covers all of them. None is
            // sent after close.
            if (consumed >= parameters.getLocalWindowSize() / 2 && !isClosed()) {
                adjust = consumed;
                consumed = 0;
            }
        }

        if (adjust > 0) {
            // Sent outside the monitor, so a slow send does not block dispatchMessage on the
            // reader thread.
            sendMessage(new SshMsgChannelWindowAdjust(getRemoteNo(), adjust));
        }
        return count;
    }

    private void writeData(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int count;
            synchronized (this) {
                // Blocks until the peer grants window or the channel closes.
                while (remoteWindow == 0 && !isClosed()) {
                    waitForChange();
                }
                // Writing fails after close, or after the output stream was closed.
                if (isClosed() || eofSent) {
                    throw new ConnectionException("Channel closed");
                }
                // Example: 100000 bytes, window 65535 and packet size 32767 give a first piece of
                // 32767, leaving a window of 32768.
                count = (int) Math.min(len, Math.min(remoteWindow, parameters.getRemotePacketSize()));
                // Window is taken while the monitor is held, so concurrent writers never spend the
                // same bytes.
                remoteWindow -= count;
            }

            byte[] data = new byte[count];
            System.arraycopy(b, off, data, 0, count);
            sendMessage(new SshMsgChannelData(getRemoteNo(), data));

            off += count;
            len -= count;
        }
    }

    private void sendEof() throws IOException {
        synchronized (this) {
            // EOF is sent at most once and never after close.
            if (eofSent || isClosed()) {
                return;
            }
            eofSent = true;
        }
        sendMessage(new SshMsgChannelEof(getRemoteNo()));
    }

    /**
     * Callers hold the monitor; an interrupt reaches the stream caller as InterruptedIOException.
     */
    private void waitForChange() throws InterruptedIOException {
        try {
            wait();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    /**
     * The numbers and sizes that both ends of a channel agreed on when it was
     * opened (RFC 4254 section 5.1).
     */
    public static class Parameters {

        private final String channelType;
        /**
         * Local values are what this end offered; remote ones are what the peer sent in its open
         * or confirmation.
         */
        private final long localNo;
        private final long localWindowSize;
        private final long localPacketSize;
        private final long remoteNo;
        private final long remoteWindowSize;
        private final long remotePacketSize;

        public Parameters(String channelType,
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
}
