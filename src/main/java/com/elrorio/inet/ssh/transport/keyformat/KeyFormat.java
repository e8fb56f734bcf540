package com.elrorio.inet.ssh.transport.keyformat;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An SSH public key algorithm (RFC 4253 section 6.6): the wire encoding of
 * its public keys and signatures, signing and verifying.
 */
public abstract class KeyFormat {

    public static int flipCount;

    private final String algorithm;

    /**
     * @param algorithm
     *            the SSH name of the public key algorithm.
     */
    protected KeyFormat(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return the SSH name of the public key algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Decodes a public key blob.
     */
    public abstract PublicKey getKeyFrom(byte[] data) throws KeyFormatException;

    /**
     * Encodes a public key as a public key blob.
     */
    public abstract byte[] format(PublicKey key) throws KeyFormatException;

    /**
     * Decodes an SSH signature blob into the form that
     * {@link #verifySignature} takes.
     */
    public abstract byte[] getSignatureFrom(byte[] data) throws KeyFormatException;

    /**
     * Signs the data and returns an SSH signature blob.
     */
    public abstract byte[] sign(byte[] data, PrivateKey key) throws KeyFormatException;

    /**
     * @throws KeyFormatException
     *             if the signature does not match the data and the key.
     */
    public abstract void verifySignature(byte[] signature, byte[] data, PublicKey key)
            throws KeyFormatException;

    /**
     * Creates a new key pair of this algorithm.
     */
    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
