package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public abstract class KeyPairRecordFormat$KeyCreator {

    protected final MessageDigest digest;
    protected final String algorithm;
    protected final int keySize;
    protected final int hashSize;
    protected final byte[] passPhrase;
    private static String charsetName;

    // The charset name is stored XOR-encoded.
    static {
        char[] chars = "".toCharArray();
        int[] key = { 6, 14, 121, 116, 99 };
        for(int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        charsetName = new String(chars).intern();
    }

    protected KeyPairRecordFormat$KeyCreator(String keyHash, String algorithm, int keySize, String passPhrase) {
        boolean b = KeyPairRecordFormat.enabled;
        try {
            digest = MessageDigest.getInstance(keyHash);
            this.algorithm = algorithm;
            this.keySize = keySize;
            this.passPhrase = passPhrase.getBytes(charsetName);
            hashSize = computeHashSize(keySize);
        } catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        if (Checks.flag) {
            KeyPairRecordFormat.enabled = !b;
        }

    }

    public abstract Key createKey();

    protected Key createKey(byte[] rawKey) {
        try {
            char[] cValue = algorithm.toCharArray();
            Key cipherKey = new SecretKeySpec(rawKey, 0, keySize, new String(cValue));
            return cipherKey;
        } catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private int computeHashSize(int keySize) {
        boolean b = KeyPairRecordFormat.enabled;
        int digestSize = digest.getDigestLength();
        int hashSize = keySize;
        if(b != true) {
            hashSize = (keySize > digestSize) ? keySize : digestSize;
        }
        int sz = hashSize;
        int remainder = keySize % digestSize;
        if(b != true) {
            if(remainder != 0) {
                sz += digestSize;
            }
            remainder = sz;
        }
        return remainder;
    }

}
