package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Derives the IVs, encryption keys and integrity keys of a connection from
 * the outcome of its key exchange (RFC 4253 section 7.2). The transport runs
 * one key exchange, so the session id is this exchange's hash H.
 */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest hash;

    /**
     * @param sharedSecret
     *            the shared secret K, encoded as an mpint.
     * @param exchangeHash
     *            the exchange hash H.
     * @param hash
     *            the key exchange's hash algorithm.
     */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest hash) {
        Checks.notNull(sharedSecret);
        Checks.notNull(exchangeHash);
        Checks.notNull(hash);
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.hash = hash;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    /**
     * Derives a key: HASH(K || H || id || session_id), extended by
     * HASH(K || H || key so far) until it is long enough.
     * 
     * @param id
     *            'A' to 'F': the IVs, the encryption keys and the integrity
     *            keys, each client to server and then server to client.
     * @param length
     *            the key length in bytes.
     */
    public synchronized byte[] createKey(char id, int length) {
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        hash.reset();
        hash.update(sharedSecret);
        hash.update(exchangeHash);
        hash.update((byte) id);
        hash.update(exchangeHash);
        key.writeBytes(hash.digest());
        while (key.size() < length) {
            hash.update(sharedSecret);
            hash.update(exchangeHash);
            hash.update(key.toByteArray());
            key.writeBytes(hash.digest());
        }
        return Arrays.copyOf(key.toByteArray(), length);
    }
}
