package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat.KeyCreator;

import java.security.Key;

/**
 * An OpenSSH-specific key creator that derives the key from the passphrase and the iv.
 */
public class OpenSSHFormat$OpenSSHKeyCreator extends KeyCreator {

    private static final String digestAlgorithm;
    private final byte [] iv;

    // decoded once at class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 22; break;
                case 1: chars[i] ^= 68; break;
                case 2: chars[i] ^= 18; break;
                case 3: chars[i] ^= 34; break;
                default: chars[i] ^= 8;
            }
        }
        digestAlgorithm = new String(chars).intern();
    }

    public OpenSSHFormat$OpenSSHKeyCreator(String algorithm, 
                             int hashSize,
                             String passphrase, 
                             byte[] iv) {
        super(digestAlgorithm, algorithm, hashSize, passphrase);
        this.iv = iv;
    }

    public Key createKey() {
        byte[] key = new byte[hashSize]; // this is the buffer to hold the key
        int digestLength = digest.getDigestLength();

        digest.reset();

        for (int i = 0; i <= key.length - digestLength; i += digestLength) {
            digest.update(passPhrase);
            digest.update(iv); // the iv is used as the salt
            byte[] digestBytes = digest.digest();
            System.arraycopy(digestBytes, 0, key, i, digestBytes.length);
            digest.update(digestBytes, 0, digestBytes.length);
        }

        return createKey(key);
    }
}
