/*
 * Multiplexes channels over one transport. A daemon thread, started once by start, loops on
 * receiving messages, and dispatch sorts them. Opens from the peer go to openChannel, and open
 * answers go to the queue of the requestChannel call waiting on that number. Every other channel
 * message goes to the registered Channel; while a channel is between confirmation and addChannel,
 * it goes to a buffer that addChannel replays. The three maps share the channels lock, and
 * shutdown fails pending opens and closes each registered channel once the loop ends. A local open
 * calls requestChannel and then addChannel with the same local number.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.common.Startable;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionServer;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.util.MessageQueue;
import com.elrorio.inet.ssh.util.Sequence;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The connection service (RFC 4254) over an established transport. Once
 * started it reads every message of the transport, hands each channel message
 * to its channel (by the local channel number) and answers the channels that
 * the peer opens: a session channel becomes a {@link SessionServer}, a
 * forwarded one a {@link TcpChannel}; other types are refused.
 */
public class Connection implements Startable, Runnable {

    /**
     * Window and packet sizes offered when confirming a forwarded channel that the peer opens.
     */
    protected static final int DEFAULT_WINDOW_SIZE = 65535;

    protected static final int DEFAULT_PACKET_SIZE = 32767;

    protected final Transport transport;

    /**
     * Source of the local channel numbers handed out by getNextChannelId.
     */
    private final Sequence channelIds = new Sequence();

    // all three are keyed by the local channel number and guarded by channels
    private final Map channels = new HashMap();
    /**
     * Pending requestChannel calls: maps a local number to the queue that receives the peer's
     * confirmation or failure.
     */
    private final Map replies = new HashMap();
    /**
     * Messages that arrived for a confirmed number before addChannel registered it, kept in
     * arrival order.
     */
    private final Map early = new HashMap();

    /**
     * Set by shutdown. After that, requestChannel fails at once instead of waiting for a reply
     * that cannot come.
     */
    private boolean closed;
    private Thread thread;

    public Connection(Transport transport) {
        Checks.notNull(transport);
        this.transport = transport;

        transport.registerMessage(SshMsgChannelOpen.TYPE, SshMsgChannelOpen.class);
        transport.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        transport.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        transport.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        transport.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        transport.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        transport.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        transport.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
    }

    /**
     * Starts the thread that reads the transport's messages.
     */
    public synchronized void start() {
        // A second call does nothing, so only one thread reads the transport.
        if (thread == null) {
            thread = new Thread(this);
            // A daemon thread does not keep the JVM running once the program's other threads end.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void run() {
        try {
            while (true) {
                // ConnectionException extends IOException, so this inner catch must come first;
                // otherwise one refused request would end the whole loop.
                try {
                    dispatch(transport.receiveMessage());
                } catch (ConnectionException e) {
                    // a request on one channel failed; the others go on
                }
            }
        } catch (IOException e) {
            // the transport is closed, and every channel over it with it
        } finally {
            // Runs on any exit from the loop, runtime errors included, so waiting openers and open
            // channels are released.
            shutdown();
        }
    }

    public long getNextChannelId() {
        return channelIds.nextValue();
    }

    public void sendMessage(Message message) throws IOException {
        transport.sendMessage(message);
    }

    /**
     * Adds a channel; the messages for its number go to it from now on,
     * those that came while it was being opened first.
     */
    public void addChannel(Channel channel) {
        Long key = Long.valueOf(channel.getLocalNo());
        synchronized (channels) {
            channels.put(key, channel);
            // Removing the buffer here stops route from filling it. The replay runs while the lock
            // is held, and route needs that lock to look the channel up, so no newer message is
            // delivered before the buffered ones.
            List waiting = (List) early.remove(key);
            if (waiting != null) {
                for (Iterator i = waiting.iterator(); i.hasNext();) {
                    try {
                        channel.dispatchMessage((Message) i.next());
                    } catch (IOException e) {
                        // as in run(): the failure ends only this message
                    }
                }
            }
        }
    }

    public void removeChannel(Channel channel) {
        synchronized (channels) {
            channels.remove(Long.valueOf(channel.getLocalNo()));
        }
    }

    /**
     * Sends the open of a channel and waits for the peer's answer.
     *
     * @return the peer's confirmation.
     * @throws ConnectionException
     *             if the peer refuses the channel or the connection closes.
     */
    public SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen open)
                                                 throws IOException, ConnectionException {
        // The open's sender channel is our local number, which the peer echoes as recipient
        // channel in its answer.
        Long key = Long.valueOf(open.getSenderChannel());
        MessageQueue queue = new MessageQueue();
        synchronized (channels) {
            if (closed) {
                throw new ConnectionException("Connection closed");
            }
            // Both entries are made before sending, so an answer or early data arriving right
            // after the send finds them.
            replies.put(key, queue);
            early.put(key, new ArrayList());
        }

        Message reply = null;
        try {
            sendMessage(open);
            // Blocks until answer delivers the peer's reply or shutdown puts in a failure.
            reply = queue.nextMessage();
        } finally {
            synchronized (channels) {
                replies.remove(key);
                // On confirmation the buffer stays for the caller's addChannel. It is dropped on
                // refusal, or when the send or the wait threw and reply is still null, since
                // nothing will claim it then.
                if (!(reply instanceof SshMsgChannelOpenConfirmation)) {
                    early.remove(key);
                }
            }
        }

        if (reply instanceof SshMsgChannelOpenFailure) {
            throw new ConnectionException(((SshMsgChannelOpenFailure) reply).getDescription());
        }
        // dispatch only answers with confirmations and failures, and shutdown only with failures,
        // so the cast holds.
        return (SshMsgChannelOpenConfirmation) reply;
    }

    /**
     * Answers a channel that the peer opens.
     */
    protected void openChannel(SshMsgChannelOpen open) throws IOException {
        String type = open.getChannelType();
        try {
            if (SessionServer.TYPE.equals(type)) {
                new SessionServer(getNextChannelId(), open, this);
            } else if (TcpChannel.channelTypes[1].equals(type)) {
                Channel channel = TcpChannel.createForwarded(DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE, open, this);
                // The recipient is the peer's number for the channel and the sender is our own.
                sendMessage(new SshMsgChannelOpenConfirmation(open.getSenderChannel(),
                                                              channel.getLocalNo(),
                                                              DEFAULT_WINDOW_SIZE,
                                                              DEFAULT_PACKET_SIZE,
                                                              new byte[0]));
            } else {
                refuse(open, SshMsgChannelOpenFailure.UNKNOWN_CHANNEL_TYPE, "Unknown channel type: " + type);
            }
        } catch (IOException e) {
            // An I/O failure while creating or confirming the channel, ConnectionException
            // included, becomes a connect-failed refusal. If the refusal cannot be sent either,
            // its exception goes on to run.
            refuse(open, SshMsgChannelOpenFailure.CONNECT_FAILED, e.toString());
        }
    }

    protected void refuse(SshMsgChannelOpen open, int reasonCode, String description) throws IOException {
        sendMessage(new SshMsgChannelOpenFailure(open.getSenderChannel(), reasonCode, description, ""));
    }

    private void dispatch(Message message) throws IOException {
        // Messages of any other type are ignored.
        if (message instanceof SshMsgChannelOpen) {
            openChannel((SshMsgChannelOpen) message);
        } else if (message instanceof SshMsgChannelOpenConfirmation) {
            answer(((SshMsgChannelOpenConfirmation) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelOpenFailure) {
            answer(((SshMsgChannelOpenFailure) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelData) {
            route(((SshMsgChannelData) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelWindowAdjust) {
            route(((SshMsgChannelWindowAdjust) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelEof) {
            route(((SshMsgChannelEof) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelClose) {
            route(((SshMsgChannelClose) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelRequest) {
            route(((SshMsgChannelRequest) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelSuccess) {
            route(((SshMsgChannelSuccess) message).getRecipientChannel(), message);
        } else if (message instanceof SshMsgChannelFailure) {
            route(((SshMsgChannelFailure) message).getRecipientChannel(), message);
        }
    }

    /**
     * An answer for a number with no pending request, such as one arriving after the opener's wait
     * ended, is dropped.
     */
    private void answer(long localNo, Message reply) {
        MessageQueue queue;
        synchronized (channels) {
            queue = (MessageQueue) replies.get(Long.valueOf(localNo));
        }
        if (queue != null) {
            queue.putMessage(reply);
        }
    }

    private void route(long localNo, Message message) throws IOException {
        Long key = Long.valueOf(localNo);
        Channel channel;
        synchronized (channels) {
            channel = (Channel) channels.get(key);
            if (channel == null) {
                // A message for a number that is neither registered nor awaiting addChannel is
                // dropped.
                List waiting = (List) early.get(key);
                if (waiting != null) {
                    waiting.add(message);
                }
                return;
            }
        }
        // Delivered outside the lock, so a channel that blocks or sends here does not hold up
        // addChannel, removeChannel or requestChannel on other threads.
        channel.dispatchMessage(message);
    }

    private void shutdown() {
        List open;
        List waiting;
        synchronized (channels) {
            closed = true;
            // Copies are iterated because closing a channel calls removeChannel, which changes the
            // map.
            open = new ArrayList(channels.values());
            waiting = new ArrayList(replies.entrySet());
        }

        for (Iterator i = waiting.iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            ((MessageQueue) entry.getValue()).putMessage(
                    new SshMsgChannelOpenFailure(((Long) entry.getKey()).longValue(),
                                                 SshMsgChannelOpenFailure.CONNECT_FAILED,
                                                 "Connection closed", ""));
        }
        for (Iterator i = open.iterator(); i.hasNext();) {
            Channel channel = (Channel) i.next();
            try {
                // Delivered as if the peer had sent it: the channel marks itself closed, wakes
                // readers and writers, tries to send its own close and leaves the map.
                channel.dispatchMessage(new SshMsgChannelClose(channel.getLocalNo()));
            } catch (IOException e) {
                // nothing is left to tell the peer
            }
        }
    }
}
