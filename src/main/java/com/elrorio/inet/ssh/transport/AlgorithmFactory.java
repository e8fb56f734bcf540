package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates the algorithms of a connection by their negotiated SSH names, and
 * the KEXINIT that offers them.
 */
public class AlgorithmFactory {

    // the cipher and the MAC that RFC 4253 requires
    private static final String CIPHER_3DES_CBC = "3des-cbc";
    private static final String MAC_HMAC_SHA1 = "hmac-sha1";

    public AlgorithmFactory() {
    }

    /**
     * Creates a KEXINIT that offers every algorithm of this factory.
     */
    public SshMsgKexInit createKexInit() throws IOException {
        SshNameList ciphers = new SshNameList(new String[] {CIPHER_3DES_CBC});
        SshNameList macs = new SshNameList(new String[] {MAC_HMAC_SHA1});
        SshNameList compressions =
            new SshNameList(new String[] {NullCompression.ALGORITHM, ZlibCompression.ALGORITHM});
        SshNameList languages = new SshNameList(new String[0]);

        return new SshMsgKexInit(new SshNameList[] {
            new SshNameList(new String[] {DHKeyExchange.ALGORITHM}),
            new SshNameList(new String[] {DSSKeyFormat.ALGORITHM}),
            ciphers, ciphers, macs, macs, compressions, compressions, languages, languages});
    }

    public KeyExchange getKeyExchange(String name, Transport transport) throws IOException {
        if (DHKeyExchange.ALGORITHM.equals(name)) {
            return new DHKeyExchange(transport);
        }
        throw new TransportException("Unsupported key exchange: " + name);
    }

    /**
     * @param name
     *            an SSH host key algorithm name.
     */
    public KeyFormat getKeyFormat(String name) throws TransportException {
        if (DSSKeyFormat.ALGORITHM.equals(name)) {
            return new DSSKeyFormat();
        }
        throw new TransportException("Unsupported host key algorithm: " + name);
    }

    /**
     * @param javaAlgorithm
     *            a key's JCA algorithm name, as <code>Key.getAlgorithm()</code>
     *            gives it.
     */
    public KeyFormat getSshKeyFormat(String javaAlgorithm) throws TransportException {
        if (DSSKeyFormat.JAVA_ALGORITHM.equals(javaAlgorithm)) {
            return new DSSKeyFormat();
        }
        throw new TransportException("Unsupported key algorithm: " + javaAlgorithm);
    }

    /**
     * @param mode
     *            <code>Cipher.ENCRYPT_MODE</code> to compress,
     *            <code>Cipher.DECRYPT_MODE</code> to decompress.
     */
    public Compression getCompression(String name, int mode) throws TransportException {
        if (NullCompression.ALGORITHM.equals(name)) {
            return new NullCompression();
        }
        if (ZlibCompression.ALGORITHM.equals(name)) {
            return new ZlibCompression(mode == Cipher.ENCRYPT_MODE);
        }
        throw new TransportException("Unsupported compression: " + name);
    }

    /**
     * Creates a cipher keyed by the key creator specified.
     * 
     * @param ivId
     *            the letter of its IV in {@link KeyCreator#createKey}.
     * @param keyId
     *            the letter of its key.
     */
    public Cipher getCipher(String name, int mode, KeyCreator creator, char ivId, char keyId)
        throws TransportException {

        if (!CIPHER_3DES_CBC.equals(name)) {
            throw new TransportException("Unsupported cipher: " + name);
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(creator.createKey(keyId, 24), "DESede"),
                new IvParameterSpec(creator.createKey(ivId, 8)));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    /**
     * Creates a MAC keyed by the key creator specified.
     * 
     * @param keyId
     *            the letter of its key in {@link KeyCreator#createKey}.
     */
    public Mac getMac(String name, KeyCreator creator, char keyId) throws TransportException {
        if (!MAC_HMAC_SHA1.equals(name)) {
            throw new TransportException("Unsupported MAC: " + name);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(creator.createKey(keyId, 20), "HmacSHA1"));
            return mac;
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }
}
