/*
 * Checks KeyCreator against the RFC 4253 key derivation computed here with SHA-1, for a key
 * shorter than one hash and for one that needs a second.
 */
package com.elrorio.inet.ssh.transport;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class KeyCreatorTest {

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    @Test
    public void derivesKeysAsInRfc4253AndExtendsThemPastOneHash() throws Exception {
        byte[] k = {0, 0, 0, 2, 1, 7};
        byte[] h = new byte[20];
        h[0] = 9;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        KeyCreator creator = new KeyCreator(k, h, MessageDigest.getInstance("SHA-1"));

        // K1 = HASH(K || H || 'C' || session id), with H itself as the session id.
        byte[] k1 = sha1.digest(concat(k, h, new byte[] {'C'}, h));
        // K2 = HASH(K || H || K1).
        byte[] k2 = sha1.digest(concat(k, h, k1));

        // 24 bytes take all 20 of K1 and the first 4 of K2.
        assertArrayEquals(Arrays.copyOf(concat(k1, k2), 24), creator.createKey('C', 24));
        assertArrayEquals(Arrays.copyOf(k1, 8), creator.createKey('C', 8));
    }
}
