/*
 * Reads a DSA key pair from decrypted key bytes laid out as a sequence of tagged, length-prefixed
 * integers, through one shared instance. format(byte[]) walks the bytes with
 * OpenSSHFormat.ByteArrayReader: it skips each tag byte and the version integer, then reads p, q,
 * g, y and x in that order and passes the public and private specs to createKeyPair. Any parse
 * error is rethrown as FormatException, and writing a key pair is unsupported.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat.KeyPairFormat;
import com.elrorio.util.FlowFlag;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends KeyPairFormat {

    private static final String algorithm;
    private static DSAFormat sInstance = null;

    // decoded once at class load
    static {
        // Each character is XORed with one of five values, picked by its index modulo 5, and the
        // result is kept as the algorithm name.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 78; break;
                case 1: chars[i] ^= 30; break;
                case 2: chars[i] ^= 80; break;
                case 3: chars[i] ^= 46; break;
                default: chars[i] ^= 29;
            }
        }
        algorithm = new String(chars).intern();
    }


    /**
     * Being synchronized means concurrent first calls still create only one instance, and the
     * private constructor leaves this as the only way to get one.
     */
    public synchronized static DSAFormat getInstance() {
        if(sInstance == null) {
            sInstance = new DSAFormat();
        }

        return sInstance;
    }


    private DSAFormat() {
    }


    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Format :
     * sequence =  seq(int seq) <len> Data* 
     * int = int <len>  Data*
     * @param keyData The decrypted key data.
     * @return The key pair read from the data.
     * @throws FormatException If the data cannot be parsed.
     */
    public KeyPair format(byte[] keyData) throws FormatException {
        // The flag is read before parsing. FlowFlag.state is flipped only after a successful
        // parse, because a failure leaves the method through the exception first.
        boolean flag = OpenSSHFormat.flag;
        OpenSSHFormat.ByteArrayReader in = new OpenSSHFormat.ByteArrayReader(keyData);
        KeyPair keyPair;

        try {
            in.readByte(); // sequence tag
            in.readLength(); // length

            in.readByte(); // integer tag
            in.readData(); // version - skipping

            in.readByte();
            // new BigInteger(byte[]) reads big-endian two's complement, so a leading zero byte
            // keeps a value whose high bit is set positive.
            BigInteger p = new BigInteger(in.readData());

            in.readByte();
            BigInteger q = new BigInteger(in.readData());

            in.readByte();
            BigInteger g = new BigInteger(in.readData());

            in.readByte();
            BigInteger y = new BigInteger(in.readData());
            
            in.readByte();
            BigInteger x = new BigInteger(in.readData());

            DSAPrivateKeySpec privateKeySpec =
                new DSAPrivateKeySpec(x, p, q, g);
                                                   
            keyPair = createKeyPair(new DSAPublicKeySpec(y, p, q, g), privateKeySpec);
        }
        catch(Exception e) {
            throw new FormatException(e.getMessage());
        }

        if (flag) {
            FlowFlag.state = !FlowFlag.state;
        }

        return keyPair;
    }


    public byte[] format(KeyPair keyPair) throws FormatException {
        throw new UnsupportedOperationException();
    }
}
