package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.util.Checks;
import com.elrorio.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The SSH transport layer (RFC 4253) over a socket: the version exchange, one
 * key exchange, then messages sent and received through the negotiated
 * compression, ciphers and MACs. Subclasses take the side of the client or
 * of the server through the hooks.
 */
public abstract class Transport implements TransportMessageDispatcher {

    private static final int MSG_IGNORE = 2;
    private static final int MSG_DEBUG = 4;
    private static final int PROTOCOL_ERROR = 2;

    protected final Socket socket;
    protected final TransportConfiguration configuration;
    protected final AlgorithmFactory factory;
    protected final Logger logger;
    protected final MessageReader reader;
    protected final MessageWriter writer;

    protected ProtocolVersion localVersion;
    protected ProtocolVersion remoteVersion;
    protected AlgorithmSuite currentSuite;

    private final InputStream input;
    private final OutputStream output;
    private final Map messageClasses = Collections.synchronizedMap(new HashMap());
    private byte[] sessionId;

    protected Transport(Socket socket, TransportConfiguration configuration) throws IOException {
        Checks.notNull(socket);
        Checks.notNull(configuration);
        this.socket = socket;
        this.configuration = configuration;
        factory = configuration.getAlgorithmFactory();
        logger = configuration.createLogger();
        localVersion = configuration.createProtocolVersion();

        input = new BufferedInputStream(socket.getInputStream());
        output = new BufferedOutputStream(socket.getOutputStream());
        reader = new MessageReader(input, configuration.checkMac());
        writer = new MessageWriter(output, null, null, null);

        registerMessage(SshMsgDisconnect.TYPE, SshMsgDisconnect.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgServiceRequest.TYPE, SshMsgServiceRequest.class);
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    public abstract ProtocolVersion getClientVersion();

    public abstract ProtocolVersion getServerVersion();

    /**
     * Negotiates the algorithms. The first argument is this side's KEXINIT:
     * the server's on the server, the client's on the client.
     */
    protected abstract AlgorithmSuite getSuite(SshMsgKexInit localInit, SshMsgKexInit remoteInit)
        throws TransportException;

    protected abstract KeyCreator runKeyExchange() throws IOException;

    protected abstract void setReaderAlgorithms(KeyCreator creator) throws TransportException;

    protected abstract void setWriterAlgorithms(KeyCreator creator) throws TransportException;

    /**
     * Sends our version line and reads the peer's (RFC 4253 section 4.2).
     */
    protected void initProtocol() throws IOException {
        localVersion.writeTo(output);
        output.flush();
        remoteVersion = ProtocolVersion.readFrom(input);
        if (!localVersion.equals(remoteVersion)) {
            throw new TransportException("Incompatible protocol version: " + remoteVersion.getVersion());
        }
    }

    /**
     * Exchanges KEXINIT, runs the key exchange, exchanges NEWKEYS and takes the
     * new algorithms into use (RFC 4253 sections 7 and 7.3).
     */
    protected void exchangeKeys() throws IOException {
        SshMsgKexInit localInit = factory.createKexInit();
        sendMessage(localInit);
        SshMsgKexInit remoteInit = (SshMsgKexInit) expect(receiveMessage(), SshMsgKexInit.class);

        currentSuite = getSuite(localInit, remoteInit);
        KeyCreator creator = runKeyExchange();
        sessionId = creator.getExchangeHash();

        sendMessage(new SshMsgNewKeys());
        setWriterAlgorithms(creator);
        expect(receiveMessage(), SshMsgNewKeys.class);
        setReaderAlgorithms(creator);
    }

    /**
     * Returns the message if it is of the type specified, else disconnects
     * with a protocol error and throws.
     */
    private Message expect(Message msg, Class type) throws IOException {
        if (!type.isInstance(msg)) {
            TransportException e = new TransportException("Unexpected message: " + msg);
            unrecoverableTransportError(e, PROTOCOL_ERROR);
            throw e;
        }
        return msg;
    }

    public void sendMessage(Message msg) throws IOException {
        writer.writeMessage(msg);
    }

    /**
     * Reads the next message that is not the transport's own business. A
     * DISCONNECT closes the transport and throws.
     */
    public Message receiveMessage() throws IOException {
        while (true) {
            Message msg = reader.readMessage(messageClasses);
            if (msg instanceof SshMsgDisconnect) {
                close();
                throw new TransportException("Disconnected by peer: " + ((SshMsgDisconnect) msg).getDescription());
            }
            if (!(msg instanceof TransportDispatchable) || !((TransportDispatchable) msg).accept(this)) {
                return msg;
            }
        }
    }

    /**
     * Makes messages of the type given arrive as instances of the class given,
     * which has a static <code>readFrom</code> method.
     */
    public void registerMessage(int type, Class msgClass) {
        messageClasses.put(Integer.valueOf(type), msgClass);
    }

    /**
     * Ignores IGNORE and DEBUG; answers any other unregistered message with
     * UNIMPLEMENTED (RFC 4253 section 11).
     */
    public boolean onSshMsgUnknown(SshMsgUnknown msg) {
        if (msg.getType() != MSG_IGNORE && msg.getType() != MSG_DEBUG) {
            try {
                sendMessage(new SshMsgUnimplemented(msg.getId()));
            } catch (IOException e) {
                logger.debug(String.valueOf(e));
            }
        }
        return true;
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    /**
     * @return the exchange hash of the key exchange, or <code>null</code>
     *         before it.
     */
    public byte[] getSessionId() {
        return sessionId;
    }

    protected Cipher getClientServerCipher(KeyCreator creator, int mode) throws TransportException {
        return factory.getCipher(currentSuite.getClientServerCipher(), mode, creator, 'A', 'C');
    }

    protected Cipher getServerClientCipher(KeyCreator creator, int mode) throws TransportException {
        return factory.getCipher(currentSuite.getServerClientCipher(), mode, creator, 'B', 'D');
    }

    protected Mac getClientServerMac(KeyCreator creator) throws TransportException {
        return factory.getMac(currentSuite.getClientServerMac(), creator, 'E');
    }

    protected Mac getServerClientMac(KeyCreator creator) throws TransportException {
        return factory.getMac(currentSuite.getServerClientMac(), creator, 'F');
    }

    /**
     * Logs the error and closes the transport.
     */
    public void unrecoverableError(Exception e) {
        logger.error(String.valueOf(e));
        close();
    }

    /**
     * Sends a DISCONNECT with the reason code given (RFC 4253 section 11.1)
     * and closes the transport.
     */
    public void unrecoverableTransportError(TransportException e, int reasonCode) {
        try {
            sendMessage(new SshMsgDisconnect(reasonCode, String.valueOf(e.getMessage())));
        } catch (IOException ex) {
            logger.debug(String.valueOf(ex));
        }
        close();
    }

    public void close() {
        reader.close();
        writer.close();
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
