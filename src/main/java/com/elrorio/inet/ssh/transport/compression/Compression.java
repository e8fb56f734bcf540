package com.elrorio.inet.ssh.transport.compression;

/**
 * A compression algorithm for the packet payloads of one direction (RFC 4253
 * section 6.2). An instance either compresses or decompresses, and keeps its
 * state from one packet to the next.
 */
public abstract class Compression {

    public static boolean stateFlag;

    private final String algorithm;

    /**
     * @param algorithm
     *            the SSH name of the algorithm.
     */
    protected Compression(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return the SSH name of the algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Compresses or decompresses one payload.
     * 
     * @param buffer
     *            the payload.
     * @return the result.
     */
    public abstract byte[] update(byte[] buffer);

    /**
     * Compresses or decompresses one payload held in part of a buffer.
     * 
     * @param buffer
     *            the buffer.
     * @param offset
     *            the start of the payload.
     * @param length
     *            the length of the payload.
     * @return the result.
     */
    public abstract byte[] update(byte[] buffer, int offset, int length);
}
