/*
 * Base for key exchange methods: it keeps the algorithm name and the transport, rejecting null for
 * either, and leaves the client and server runs, each returning a KeyCreator, to subclasses.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange
{

    // Protected Attributes

    protected final Transport
        transport;

    protected final String
        algorithm;

    /**
     * Shared by all instances; DHKeyExchange reads it to decide whether to load message classes
     * and how to check public values.
     */
    public static int counter;

    // Constructors

    protected KeyExchange(String algorithm, Transport transport) {
        Assert.notNull(algorithm);
        Assert.notNull(transport);
        this.algorithm = algorithm;
        this.transport = transport;
    }

    // Public Instance Methods

    public String getAlgorithm() {
        return algorithm;
    }

    // Public Abstract Instance Methods

    public abstract KeyCreator runClient(boolean verifySignature, KeyFormat keyFormat)
        throws IOException;
    
    public abstract KeyCreator runServer(KeyPair hostKeyPair, KeyFormat keyFormat)
        throws IOException;



}
