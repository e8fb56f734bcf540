/*
 * Client end of the SSH transport: connect runs the version exchange and then the key exchange,
 * and closes the transport if either throws an IOException. The overriding methods use the
 * inherited factory, currentSuite and configuration to pick the negotiated key exchange, host key
 * format and per-direction algorithms. The reader gets the server-to-client set in decrypt mode,
 * and the writer gets the client-to-server set in encrypt mode.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;

/**
 * The client side of the SSH transport.
 */
public class TransportClient extends Transport {

    public TransportClient(Socket socket, TransportConfiguration configuration) throws IOException {
        super(socket, configuration);
    }

    /**
     * Runs the version exchange and the key exchange; closes the transport if
     * they fail.
     */
    public void connect() throws IOException {
        try {
            initProtocol();
            exchangeKeys();
        } catch (IOException e) {
            // Closes before rethrowing so a failed handshake does not leave the socket open, and
            // the caller still gets the original exception.
            close();
            throw e;
        }
    }

    public ProtocolVersion getClientVersion() {
        // This side is the client, so the local version is the client's.
        return localVersion;
    }

    public ProtocolVersion getServerVersion() {
        return remoteVersion;
    }

    protected AlgorithmSuite getSuite(SshMsgKexInit clientInit, SshMsgKexInit serverInit)
        throws TransportException {

        return new AlgorithmSuite(clientInit, serverInit);
    }

    protected KeyCreator runKeyExchange() throws IOException {
        KeyExchange keyExchange = factory.getKeyExchange(currentSuite.getKeyExchange(), this);
        KeyFormat keyFormat = factory.getKeyFormat(currentSuite.getServerHostKeyFormat());

        return keyExchange.runClient(configuration.checkServerKeySignature(), keyFormat);
    }

    protected void setReaderAlgorithms(KeyCreator creator) throws TransportException {
        reader.setCompression(factory.getCompression(currentSuite.getServerClientCompr(), Cipher.DECRYPT_MODE));
        reader.setCipher(getServerClientCipher(creator, Cipher.DECRYPT_MODE));
        reader.setMac(getServerClientMac(creator));
    }

    protected void setWriterAlgorithms(KeyCreator creator) throws TransportException {
        writer.setCompression(factory.getCompression(currentSuite.getClientServerCompr(), Cipher.ENCRYPT_MODE));
        writer.setCipher(getClientServerCipher(creator, Cipher.ENCRYPT_MODE));
        writer.setMac(getClientServerMac(creator));
    }
}
