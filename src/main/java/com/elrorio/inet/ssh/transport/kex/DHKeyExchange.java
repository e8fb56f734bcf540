/*
 * Runs one Diffie-Hellman key exchange over a Transport, on either the client or the server side,
 * using a fixed prime and generator 2 set up in the static initializer. Each run makes a fresh key
 * pair and swaps the public values e and f through the init and reply messages. It then raises the
 * peer's value to the local private exponent to get the shared secret, and hashes the handshake
 * data into the exchange hash. The server signs that hash with its host key and the client can
 * verify it; both sides then pass the secret, hash and digest to a KeyCreator. The constructor
 * registers the two message classes with the transport so that incoming messages of those types
 * decode to them.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange
{

    // Public Class Constants

    public static final String
        ALGORITHM;

    // Private Class Constants

    private static final String
        keyPairAlgorithm,
        digestAlgorithm;

    /**
     * Group parameters shared by every instance; the prime is parsed as hexadecimal from a decoded
     * constant.
     */
    private static final BigInteger
        generator,
        prime;

    private static final DHParameterSpec
        paramSpec;

    // Private Attributes

    private KeyPair
        keyPair = null;

    /**
     * e is the client's public value and f the server's; each run sets both before
     * computeExchangeHash reads them.
     */
    private BigInteger
        exchangeE = null,
        exchangeF = null;

    private byte[]
        serverHostKey = null;

    /**
     * One digest per instance, used for the exchange hash and also passed to each KeyCreator, so
     * it is reset before the hash is computed.
     */
    private final MessageDigest
        hash;

    // Protected Attributes

    protected byte[]
        sharedSecret = null,
        exchangeHash = null;

    /**
     * Message classes resolved by name on first construction and cached for later instances.
     */
    static Class dhInitClass;
    static Class dhReplyClass;
    private static String[] strings;

    // Constructors

    public DHKeyExchange(Transport transport)
        throws KeyExchangeException
    {
        super(ALGORITHM, transport);
        // An unavailable digest algorithm makes construction fail with a KeyExchangeException.
        try { hash = MessageDigest.getInstance(digestAlgorithm); }
        catch (Exception ex) {
            throw new KeyExchangeException(ex);
        }
        registerMessages();
    }

    // Private Instance Methods

    private void registerMessages() {
        // The classes are loaded only when counter is zero and the cache is empty; otherwise the
        // cached value is registered as it is.
        boolean check = counter != 0;
        Class initClass = dhInitClass;
        if (!check && initClass == null) {
            initClass = loadClass(strings[1]);
            dhInitClass = initClass;
        }
        transport.registerMessage(SshMsgKexDhInit.TYPE, initClass);
        Class replyClass = dhReplyClass;
        if (!check && replyClass == null) {
            replyClass = loadClass(strings[0]);
            dhReplyClass = replyClass;
        }
        transport.registerMessage(SshMsgKexDhReply.TYPE, replyClass);
    }

    // Public Instances Methods (KeyExchange Interface)

    public synchronized KeyCreator runClient(boolean verifySignature, KeyFormat keyFormat)
        throws IOException
    {
        int check = counter;
        // Client side: the key pair and e are ready before the init is sent, and the reply is read
        // only afterwards, since the server waits for the init before answering.
        generateKeyPair();
        exchangeE = ((DHPublicKey)keyPair.getPublic()).getY();
        Message message = new SshMsgKexDhInit(exchangeE); // init message
        transport.sendMessage(message);
        message = transport.receiveMessage();
        // Anything other than a DH reply aborts the exchange, and the received message type goes
        // into the error text.
        verifyReplyType(message); // reply message
        SshMsgKexDhReply dhReplyMessage = (SshMsgKexDhReply)message;
        exchangeF = dhReplyMessage.getF();
        computeSharedSecret(exchangeF);
        serverHostKey = dhReplyMessage.getServerHostKey();
        computeExchangeHash();
        // The signature covers the exchange hash, so it can only be checked after
        // computeExchangeHash; with verifySignature false the host key is not checked.
        if (verifySignature) {
            keyFormat.verifySignature(keyFormat.getSignatureFrom(dhReplyMessage.getSignature()), exchangeHash, keyFormat.getKeyFrom(serverHostKey));
        }
        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, hash);
        if (Assert.flag) counter = check + 1;
        return keyCreator;
    }

    public synchronized KeyCreator runServer(KeyPair hostKeyPair, KeyFormat keyFormat)
        throws IOException
    {
        int check = counter;
        // Server side: f is prepared before the client's init is read, so the reply can go out as
        // soon as the hash is signed.
        generateKeyPair();
        exchangeF = ((DHPublicKey)keyPair.getPublic()).getY();
        Message message = transport.receiveMessage(); // init message
        verifyInitType(message);
        exchangeE = ((SshMsgKexDhInit)message).getE();
        computeSharedSecret(exchangeE);
        // The host key blob is formatted once and used both in the hash and in the reply, so the
        // client hashes exactly the bytes it receives.
        serverHostKey = keyFormat.format(hostKeyPair.getPublic());
        computeExchangeHash();
        byte[] signature = keyFormat.sign(exchangeHash, hostKeyPair.getPrivate());
        SshMsgKexDhReply dhReplyMessage = new SshMsgKexDhReply(serverHostKey, exchangeF, signature);
        transport.sendMessage(dhReplyMessage);
        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, hash);
        if (check != 0) {
            Assert.flag = !Assert.flag;
        }
        return keyCreator;
    }

    // Private Instance Methods

    private void generateKeyPair()
        throws KeyExchangeException
    {
        boolean check = counter != 0;

        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(keyPairAlgorithm);
            generator.initialize(paramSpec);
            // regenerate until 1 < y < prime
            generate:
            while (true) {
                // The key pair is drawn again whenever y is 1 or less, or not below the prime.
                keyPair = generator.genKeyPair();
                BigInteger y = ((DHPublicKey)keyPair.getPublic()).getY();
                int comparison = y.compareTo(BigInteger.ONE);
                do {
                    if (comparison <= 0) continue generate;
                    comparison = y.compareTo(prime);
                }
                while (check);
                if (comparison < 0) return;
            }
        }
        catch (Exception ex) {
            throw new KeyExchangeException(ex);
        }
    }

    private void verifyReplyType(Message message)
        throws KeyExchangeException
    {
        if (message instanceof SshMsgKexDhReply) return;
        throw new KeyExchangeException(strings[2] + message.getType());
    }

    private void verifyInitType(Message message)
        throws KeyExchangeException
    {
        if (message instanceof SshMsgKexDhInit) return;
        throw new KeyExchangeException(strings[2] + message.getType());
    }

    private void computeSharedSecret(BigInteger key)
        throws KeyExchangeException
    {
        // Rejects a peer value outside the open range (1, p-1); 1 or p-1 would give a secret of
        // only 1 or p-1, whatever the private exponent.
        if (key == null || key.compareTo(BigInteger.ONE) <= 0 || key.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }
        // Both sides reach the same secret because (g^a)^b equals (g^b)^a mod p.
        BigInteger secret = key.modPow(((DHPrivateKey)keyPair.getPrivate()).getX(), prime);

        ByteArrayOutputStream sharedSecretStream = new ByteArrayOutputStream();
        try {
            // Stored in mpint encoding, so it can be appended unchanged to the hash input and
            // handed to KeyCreator.
            SshMpint.writeBigIntegerTo(secret, sharedSecretStream);
            sharedSecret = sharedSecretStream.toByteArray();
        }
        catch (IOException ex) {
            throw new KeyExchangeException(ex);
        }
    }

    private void computeExchangeHash()
        throws KeyExchangeException
    {
        ByteArrayOutputStream hashCompute = new ByteArrayOutputStream();
        AlgorithmSuite suite = transport.getCurrentSuite();
        try {
            // Written in a fixed order: both version strings, both KEXINIT payloads, the host key,
            // e, f, then the secret; client and server must produce identical bytes or the
            // signature check fails.
            SshString.writeStringTo(transport.getClientVersion().toString(), hashCompute);
            SshString.writeStringTo(transport.getServerVersion().toString(), hashCompute);
            SshString.writeByteArrayTo(serializeInit(suite.getClientInitMsg()), hashCompute);
            SshString.writeByteArrayTo(serializeInit(suite.getServerInitMsg()), hashCompute);
            SshString.writeByteArrayTo(serverHostKey, hashCompute);
            SshMpint.writeBigIntegerTo(exchangeE, hashCompute);
            SshMpint.writeBigIntegerTo(exchangeF, hashCompute);
            // Written without a length prefix because it is already mpint-encoded.
            hashCompute.write(sharedSecret);
            hash.reset();
            exchangeHash = hash.digest(hashCompute.toByteArray());
        }
        catch (IOException ex) {
             throw new KeyExchangeException(ex);
        }
    }

    /**
     * Serializes a KEXINIT message to raw bytes so it can be hashed as a length-prefixed string.
     */
    private byte[] serializeInit(SshMsgKexInit initMessage)
        throws IOException
    {
        ByteArrayOutputStream initStream = new ByteArrayOutputStream();
        initMessage.writeTo(initStream);
        return initStream.toByteArray();
    }

    /**
     * Turns a failed lookup into an unchecked NoClassDefFoundError, so callers need no checked
     * handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfex) {
            throw new NoClassDefFoundError(cnfex.getMessage());
        }
    }

    // XOR-decodes a stored string constant
    private static String decode(String text) {
        // Each character is XORed with one of five keys picked by its position modulo 5, and the
        // result is interned.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // All constants are decoded before the prime is parsed, because the prime comes from
        // strings[3].
        String[] values = new String[4];
        ALGORITHM = decode("");
        digestAlgorithm = decode("");
        keyPairAlgorithm = decode("");
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        strings = values;
        generator = BigInteger.valueOf(2L);
        prime = new BigInteger(strings[3], 16);
        paramSpec = new DHParameterSpec(prime, generator);
    }
}
