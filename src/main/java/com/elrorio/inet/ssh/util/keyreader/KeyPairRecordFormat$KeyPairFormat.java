package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;

public abstract class KeyPairRecordFormat$KeyPairFormat {

    public abstract String getAlgorithm();

    public abstract KeyPair format(byte[] keydata) throws IOException, FormatException;

    public abstract byte[] format(KeyPair keyPair) throws FormatException;

    protected final KeyPair createKeyPair(KeySpec pub, KeySpec prv) throws FormatException {
        PublicKey publicKey = null;
        PrivateKey privateKey = null;
        try {
            KeyFactory factory = KeyFactory.getInstance(getAlgorithm().toUpperCase());
            publicKey = factory.generatePublic(pub);
            privateKey = factory.generatePrivate(prv);
            KeyPair keyPair = new KeyPair(publicKey, privateKey);
            return keyPair;
        } catch(Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

}
