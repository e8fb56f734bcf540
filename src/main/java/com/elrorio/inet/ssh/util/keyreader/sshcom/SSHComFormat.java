package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecord;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat.KeyCreator;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat.KeyPairFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reads the private key files of the SSH.com implementation: a header of
 * "Key: value" lines and a Base64 payload between the lines
 * <code>---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----</code> and
 * <code>---- END SSH2 ENCRYPTED PRIVATE KEY ----</code>. The payload holds the
 * key type, the cipher ("none" or "3des-cbc") and the key data; bignums are
 * stored as a uint32 bit count and the unsigned big-endian bytes.
 */
public class SSHComFormat extends KeyPairRecordFormat {

    private static SSHComFormat sInstance = null;

    private static final String name = "SSH.com";
    private static final String beginMarker = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String endMarker = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final int magic = 0x3f6ff9eb;

    private static final String rsaKeyType = "if-modn{sign{rsa";
    private static final String dsaKeyType = "dl-modp{sign{dsa";
    private static final String noCipher = "none";
    private static final String tripleDesCipher = "3des-cbc";

    public synchronized static SSHComFormat getInstance() {
        if (sInstance == null)
            sInstance = new SSHComFormat();

        return sInstance;
    }

    private SSHComFormat() {
        registerKeyPairFormat(new RSAKeys());
        registerKeyPairFormat(new DSAKeys());
    }

    /**
     * Get the name of the format.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    public boolean isMyBeginningLine(String line) {
        return line.trim().equals(beginMarker);
    }

    /**
     * Return the ending line for this format given the beginning line.
     *
     * @param line The begin-line.
     * @return Its end-line, or an empty string if it is not a begin-line.
     */
    public String getEndingLineFor(String line) {
        return isMyBeginningLine(line) ? endMarker : "";
    }

    public KeyPairRecord format(String[] keyFileData, String passphrase) throws IOException, FormatException {
        ArrayList fileLines = new ArrayList(Arrays.asList(keyFileData));
        removeBoundLines(fileLines);
        joinContinuedLines(fileLines);

        HashMap props = extractComments(fileLines);
        ByteArrayInputStream in = new ByteArrayInputStream(extractPayload(fileLines));

        if (SshUint32.readIntFrom(in) != magic)
            throw new FormatException("Not an SSH2 private key");
        SshUint32.readIntFrom(in); // total length
        String keyType = SshString.readStringFrom(in);
        String cipherName = SshString.readStringFrom(in);
        byte[] data = decrypt(cipherName, SshString.readByteArrayFrom(in), passphrase);

        KeyPairFormat mapper = findMapperFor(keyType);
        if (mapper == null)
            throw new FormatException("Unsupported key type: " + keyType);

        byte[] keyData = SshString.readByteArrayFrom(new ByteArrayInputStream(data));
        return new KeyPairRecord(props, mapper.format(keyData));
    }

    /**
     * Unsupported.
     * @param keyPairRecord The KeyPairRecord to be formatted.
     * @param passphrase The passphrase to be used to encrypt the keypair.
     * @return The raw data to be written.
     * @throws FormatException
     * @throws UnsupportedOperationException
     */
    public String[] format(KeyPairRecord keyPairRecord, String passphrase) throws FormatException {
        throw new UnsupportedOperationException();
    }

    /**
     * Finds the mapper for a key type such as
     * <code>if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}</code>.
     */
    protected KeyPairFormat findMapperFor(String keyType) {
        if (keyType.startsWith(rsaKeyType))
            return super.findMapperFor(RSAKeys.ALGORITHM);
        if (keyType.startsWith(dsaKeyType))
            return super.findMapperFor(DSAKeys.ALGORITHM);
        return null;
    }

    // A header line that ends with a backslash continues on the next line.
    private void joinContinuedLines(List lines) {
        int i = 0;
        while (i < lines.size() - 1) {
            String line = (String) lines.get(i);
            if (line.endsWith("\\"))
                lines.set(i, line.substring(0, line.length() - 1) + lines.remove(i + 1));
            else
                i++;
        }
    }

    private byte[] decrypt(String cipherName, byte[] data, String passphrase) throws FormatException {
        if (cipherName.equals(noCipher))
            return data;
        if (!cipherName.equals(tripleDesCipher))
            throw new FormatException("Unsupported cipher: " + cipherName);

        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            Key key = new SSHComKeyCreator(passphrase).createKey();
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
            return cipher.doFinal(data);
        }
        catch(Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    private static BigInteger readBignum(InputStream in) throws IOException {
        int bits = SshUint32.readIntFrom(in);
        return new BigInteger(1, ReadUtil.read((bits + 7) / 8, in));
    }

    /**
     * Derives the 3DES key: MD5(passphrase), then MD5(passphrase || the
     * bytes so far); the zero IV is used as is.
     */
    private static final class SSHComKeyCreator extends KeyCreator {

        SSHComKeyCreator(String passphrase) {
            super("MD5", "DESede", 24, passphrase);
        }

        public Key createKey() {
            byte[] key = new byte[hashSize];
            int digestLength = digest.getDigestLength();

            digest.reset();

            for (int i = 0; i <= key.length - digestLength; i += digestLength) {
                digest.update(passPhrase);
                digest.update(key, 0, i);
                byte[] digestBytes = digest.digest();
                System.arraycopy(digestBytes, 0, key, i, digestBytes.length);
            }

            return createKey(key);
        }
    }

    /**
     * RSA key data: e, d, n, u, p, q.
     */
    private static final class RSAKeys extends KeyPairFormat {

        static final String ALGORITHM = "RSA";

        public String getAlgorithm() {
            return ALGORITHM;
        }

        public KeyPair format(byte[] keyData) throws IOException, FormatException {
            ByteArrayInputStream in = new ByteArrayInputStream(keyData);
            BigInteger e = readBignum(in);
            BigInteger d = readBignum(in);
            BigInteger n = readBignum(in);
            return createKeyPair(new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
        }

        public byte[] format(KeyPair keyPair) throws FormatException {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * DSA key data: a zero uint32, then p, g, q, y, x.
     */
    private static final class DSAKeys extends KeyPairFormat {

        static final String ALGORITHM = "DSA";

        public String getAlgorithm() {
            return ALGORITHM;
        }

        public KeyPair format(byte[] keyData) throws IOException, FormatException {
            ByteArrayInputStream in = new ByteArrayInputStream(keyData);
            if (SshUint32.readIntFrom(in) != 0)
                throw new FormatException("Unsupported DSA key data");
            BigInteger p = readBignum(in);
            BigInteger g = readBignum(in);
            BigInteger q = readBignum(in);
            BigInteger y = readBignum(in);
            BigInteger x = readBignum(in);
            return createKeyPair(new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        }

        public byte[] format(KeyPair keyPair) throws FormatException {
            throw new UnsupportedOperationException();
        }
    }
}
