/*
 * Runs the server side of an SSH transport on a socket. start launches run on a daemon thread,
 * which sets up the protocol, runs key exchange and then waits for exactly one service request. If
 * the factory supports the service, it answers with an accept and hands the transport to
 * serviceFactory.createService. Key exchange picks the negotiated algorithms from currentSuite,
 * signs with a host key pair looked up in keys by algorithm name, and installs decrypting
 * algorithms on the reader and encrypting ones on the writer. When Message.parityFlag is set, the
 * setup and key-exchange step and the missing-key check are skipped.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.common.Startable;
import com.elrorio.inet.ssh.ServiceFactory;
import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyPair;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class TransportServer extends Transport implements Startable, Runnable {

    /**
     * Host key pairs taken from the configuration, keyed by the key format's algorithm name and
     * read only by getKeyPairFor.
     */
    protected final Map keys;
    protected final ServiceFactory serviceFactory;

    /**
     * Set inside run and checked by start and run, so a repeated run returns before redoing the
     * handshake while Message.parityFlag is clear.
     */
    protected boolean started = false;
    /**
     * Text prefixes for errors and log lines: index 0 is for an unexpected message, 1 for a
     * missing host key, 2 for an unsupported service, 3 for the requested-service log line and 4
     * for the log line after key exchange.
     */
    private static String[] transportStrings;

    static {
        transportStrings = new String[5];
        transportStrings[0] = decode("");
        transportStrings[1] = decode("");
        transportStrings[2] = decode("");
        transportStrings[3] = decode("");
        transportStrings[4] = decode("");
    }

    /*
     * Decodes a string stored XOR-encoded with a repeating five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 54;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    public TransportServer(Socket socket, TransportConfiguration configuration) throws IOException {
        super(socket, configuration);
        keys = configuration.getKeys();
        serviceFactory = configuration.getFactory();
    }

    /**
     * Uses a daemon thread so an open session does not keep the JVM running, and shares this
     * object's monitor with run.
     */
    public synchronized void start() {
        if (!started) {
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * On the server side the remote peer is the client, so the client version is remoteVersion.
     */
    public ProtocolVersion getClientVersion() {
        return remoteVersion;
    }

    public ProtocolVersion getServerVersion() {
        return localVersion;
    }

    /**
     * AlgorithmSuite takes the client's KEXINIT first, so the server and client messages are
     * passed in the reverse of this method's parameter order.
     */
    protected AlgorithmSuite getSuite(SshMsgKexInit serverInit,
        SshMsgKexInit clientInit)
        throws TransportException {

        return new AlgorithmSuite(clientInit, serverInit);
    }

    /**
     * Builds the key exchange and host key format from the negotiated suite. It looks up the
     * matching host key pair and returns the KeyCreator that the reader and writer setup methods
     * then draw their keys from.
     */
    protected KeyCreator runKeyExchange() throws IOException {
        AlgorithmSuite suite = currentSuite;

        KeyExchange keyExchange =
            factory.getKeyExchange(suite.getKeyExchange(), this);

        KeyFormat keyFormat =
            factory.getKeyFormat(suite.getServerHostKeyFormat());

        String keyAlg = keyFormat.getAlgorithm();

        KeyPair keyPair = getKeyPairFor(keyAlg);

        return keyExchange.runServer(keyPair, keyFormat);
    }

    /**
     * The reader handles client-to-server traffic, so it gets the client-to-server compression, a
     * decrypting cipher and the client-to-server MAC.
     */
    protected void setReaderAlgorithms(KeyCreator creator)
        throws TransportException {

        Compression compr =
            factory.getCompression(currentSuite.getClientServerCompr(),
                Cipher.DECRYPT_MODE);

        Cipher cipher = getClientServerCipher(creator, Cipher.DECRYPT_MODE);
        Mac mac = getClientServerMac(creator);

        reader.setCompression(compr);
        reader.setCipher(cipher);
        reader.setMac(mac);
    }

    /**
     * The writer handles server-to-client traffic, so it gets the server-to-client compression, an
     * encrypting cipher and the server-to-client MAC.
     */
    protected void setWriterAlgorithms(KeyCreator creator)
        throws TransportException {

        Compression compr =
            factory.getCompression(currentSuite.getServerClientCompr(),
                Cipher.ENCRYPT_MODE);

        Cipher cipher = getServerClientCipher(creator, Cipher.ENCRYPT_MODE);
        Mac mac = getServerClientMac(creator);

        writer.setCompression(compr);
        writer.setCipher(cipher);
        writer.setMac(mac);
    }

    protected KeyPair getKeyPairFor(String algorithm)
        throws TransportException {

        KeyPair key = (KeyPair) keys.get(algorithm);

        // A missing key fails here with the algorithm name in the message; when Message.parityFlag
        // is set, null is returned instead.
        if ((!Message.parityFlag) && (null == key)) {
            throw new TransportException(new StringBuffer().append(transportStrings[1]).append(algorithm).toString());
        }

        return key;
    }


    /**
     * Holds this object's monitor for the whole handshake and the service dispatch.
     */
    public synchronized void run() {
        if (!Message.parityFlag) {
            if (started) {
                return;
            }

            started = true;

            try {
                initProtocol();
                exchangeKeys();
                logger.debug(transportStrings[4]);
            } catch (Exception e) {
                // Any failure during setup or key exchange ends the session here, before any
                // service request is read.
                unrecoverableError(e);
                return;
            }
        }

        try {
            // After key exchange, the first message must be a service request; anything else is
            // reported and thrown by assertIsServiceRequest.
            Message msg = receiveMessage();

            assertIsServiceRequest(msg);

            String service = ((SshMsgServiceRequest) msg).getServiceName();

            logger.debug(new StringBuffer().append(transportStrings[3]).append(service).toString());

            assertIsValidService(service);

            // The accept is sent before the service is created, so it reaches the client ahead of
            // anything the new service writes.
            sendMessage(new SshMsgServiceAccept(service));
            serviceFactory.createService(service, this);
        } catch (Exception e) {
            unrecoverableError(e);
        }
    }

    protected void assertIsServiceRequest(Message msg) throws IOException {
        if (!(msg instanceof SshMsgServiceRequest)) {
            TransportException e = new TransportException(new StringBuffer().append(transportStrings[0]).append(msg).toString());

            // Reports the failure on the transport with code 2 and then also throws, so the
            // caller's catch in run sees it as well.
            unrecoverableTransportError(e, 2);

            throw e;
        }
    }

    protected void assertIsValidService(String service) throws IOException {
        if (!serviceFactory.isServiceSupported(service)) {
            String msg = new StringBuffer().append(transportStrings[2]).append(service).toString();

            TransportException e = new TransportException(msg);

            // Reports with code 7 and then throws, like assertIsServiceRequest.
            unrecoverableTransportError(e,
                7);

            throw e;
        }
    }
}
