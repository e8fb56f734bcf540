/*
 * Checks that NullCompression returns its input unchanged, whole or as a slice.
 */
package com.elrorio.inet.ssh.transport.compression;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class NullCompressionTest {

    @Test
    public void passesDataThrough() {
        NullCompression compression = new NullCompression();
        byte[] data = "payload".getBytes();
        assertArrayEquals(data, compression.update(data));
        // Offset 3, length 3 of "payload" is "loa".
        assertArrayEquals("loa".getBytes(), compression.update(data, 3, 3));
    }
}
