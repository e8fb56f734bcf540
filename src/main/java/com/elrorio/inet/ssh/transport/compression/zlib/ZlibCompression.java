/*
 * Compresses or decompresses data through a ZlibStream held by each instance, with the direction
 * set by the constructor or by initCompressor and initDecompressor. Each update call points the
 * stream at the input range and at a shared fixed output buffer, runs one deflate or inflate pass,
 * and returns a new array holding just the bytes produced. The stream keeps its state between
 * calls, so calls must come in data order.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;

public class ZlibCompression extends Compression {

    public static final String ALGORITHM;

    /**
     * 128 * 1024 = 131072 bytes, which is also the largest output one update can return, because
     * avail_out starts at this value.
     */
    private static final int bufferSize = 128 * 1024;
    private boolean compressing = false;

    private final ZlibStream stream = new ZlibStream();
    /**
     * Reused by every update call; callers get a copy, so this buffer is not exposed.
     */
    private final byte[] outputBuffer = new byte[bufferSize];

    private static String zlibStrings;

    static {
        zlibStrings = decode("");
        ALGORITHM = decode("");
    }

    /*
     * Decodes a string stored XOR-encoded with a repeating five-value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 123;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    public ZlibCompression(boolean compressing) {
        super(ALGORITHM);

        int variant = ZlibStream.variant;

        this.compressing = compressing;

        // The stream is set up here only when ZlibStream.variant is 0; otherwise one of the init
        // methods must be called before update.
        if (variant == 0) {
            if (compressing) {
                stream.deflateInit(-1);
            } else {
                stream.inflateInit();
            }
        }
    }

    public void initCompressor() {
        stream.deflateInit(-1);

        compressing = true;
    }

    public void initDecompressor() {
        stream.inflateInit();

        compressing = false;
    }

    public String getAlgorithm() {
        return ALGORITHM;
    }

    public byte[] update(byte[] input) {
        return update(input, 0, input.length);
    }

    public byte[] update(byte[] input, int offset, int length) {
        int variant = ZlibStream.variant;
        int err;

        // The stream reads straight from the caller's array starting at offset, without copying it
        // first.
        stream.next_in = input;
        stream.next_in_index = offset;
        stream.avail_in = length;

        stream.next_out = outputBuffer;
        stream.next_out_index = 0;
        stream.avail_out = bufferSize;

        if ((variant == 0) && (compressing)) {
            err = stream.deflate(1);
        } else {
            err = stream.inflate(1);
        }

        int outputLength = err;

        if (variant == 0) {
            // With variant 0, any nonzero status from the stream throws instead of returning
            // partial output.
            if (0 != err) {
                throw new RuntimeException(zlibStrings);
            }

            // The output length is the part of the buffer that was used: if 130000 of 131072 bytes
            // are still free, 1072 bytes are returned.
            outputLength = bufferSize - stream.avail_out;
        }

        byte[] output = new byte[outputLength];
        System.arraycopy(outputBuffer, 0, output, 0, outputLength);

        return output;
    }
}
