/*
 * Compresses two packets with one ZlibCompression and inflates them with another, checking that
 * the stream keeps its history from one packet to the next.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZlibCompressionTest {

    @Test
    public void decompressesPacketsInOrderWithStateCarriedOver() {
        byte[] first = "SSH_MSG_CHANNEL_DATA: the quick brown fox jumps over the lazy dog".getBytes();
        byte[] second = new byte[first.length + 2];
        // The same text at offset 1 with a spare byte on each side, so the offset and length form
        // of update is tested.
        System.arraycopy(first, 0, second, 1, first.length);

        ZlibCompression compressor = new ZlibCompression(true);
        byte[] packet1 = compressor.update(first);
        byte[] packet2 = compressor.update(second, 1, first.length);
        // the second packet refers back to the first one's data
        assertTrue(packet2.length < packet1.length / 2);

        ZlibCompression decompressor = new ZlibCompression(false);
        assertArrayEquals(first, decompressor.update(packet1));
        // Packet 2 decodes only because packet 1 went through the same decompressor first.
        assertArrayEquals(first, decompressor.update(packet2));
    }
}
