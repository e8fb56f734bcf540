/*
 * Provides the no-op compression: data passes through unchanged. The one-argument update returns
 * the caller's array itself, while the ranged update returns a new array holding only the
 * requested slice.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.RuntimeFlags;

public final class NullCompression extends Compression {

    public static final String ALGORITHM;

    static {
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
                    key = 114;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 72;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    public NullCompression() {
        super(ALGORITHM);
    }

    public byte[] update(byte[] buffer) {
        // Returns the same array object, so later changes to the result also change the input.
        return buffer;
    }

    public byte[] update(byte[] buffer, int offset, int length) {
        boolean flag = Compression.stateFlag;

        byte[] result = new byte[length];
        // Copies length bytes starting at offset; a length of zero gives an empty array, and a
        // range past the buffer's end makes System.arraycopy throw.
        System.arraycopy(buffer, offset, result, 0, result.length);

        if (RuntimeFlags.enabled) {
            Compression.stateFlag = !flag;
        }

        return result;
    }
}
