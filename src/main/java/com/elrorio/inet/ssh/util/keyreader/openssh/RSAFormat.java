/*
 * Reads an RSA key pair from decrypted key bytes in the same tagged, length-prefixed sequence
 * layout that DSAFormat reads, through one shared instance. format(byte[]) skips the tags and the
 * version integer, then reads the modulus n, the public exponent e and the private exponent d in
 * that order. It builds the public spec from n and e and the private spec from n and d, and any
 * fields after d are left unread. Parse errors become FormatException, and encoding a key pair is
 * unsupported.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat.KeyPairFormat;
import com.elrorio.util.FlowFlag;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends KeyPairFormat {

    private static final String algorithm;
    private static RSAFormat sInstance = null;

    // decoded once at class load
    static {
        // This uses the same index-modulo-5 XOR pattern as DSAFormat with its own five values, and
        // the outcome becomes the algorithm name.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 42; break;
                case 1: chars[i] ^= 92; break;
                case 2: chars[i] ^= 52; break;
                case 3: chars[i] ^= 88; break;
                default: chars[i] ^= 51;
            }
        }
        algorithm = new String(chars).intern();
    }


    public synchronized static RSAFormat getInstance() {
        if(sInstance == null) {
            sInstance = new RSAFormat();
        }

        return sInstance;
    }


    private RSAFormat() {
    }


    public String getAlgorithm() {
        return algorithm;
    }


    public KeyPair format(byte[] keyData) throws FormatException {
        // OpenSSHFormat.flag is captured before parsing. After a successful parse, if
        // FlowFlag.state is true, the static flag is set to the inverse of this captured value.
        boolean flag = OpenSSHFormat.flag;
        OpenSSHFormat.ByteArrayReader in = new OpenSSHFormat.ByteArrayReader(keyData);
        KeyPair keyPair;

        try {
            in.readByte(); // sequence tag
            in.readLength(); // length

            in.readByte(); // integer tag
            in.readData(); // version - skipping

            in.readByte();
            BigInteger n = new BigInteger(in.readData());

            in.readByte();
            BigInteger e = new BigInteger(in.readData());

            in.readByte();
            BigInteger d = new BigInteger(in.readData());
            RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(n,d);
            keyPair = createKeyPair(new RSAPublicKeySpec(n,e), privateKeySpec);
        }
        catch(Exception e) {
            throw new FormatException(e.getMessage());
        }

        if (FlowFlag.state) {
            OpenSSHFormat.flag = !flag;
        }

        return keyPair;
    }


    public byte[] format(KeyPair keyPair)  throws FormatException {
        throw new UnsupportedOperationException();
    }
}
