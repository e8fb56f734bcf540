/*
 * Frames outgoing messages as SSH binary packets. writeMessage serializes a message, compresses it
 * and adds random padding. It then stores the length fields, computes the MAC over the plaintext
 * with the next sequence number, encrypts the packet part inside the shared buffer, and sends the
 * packet with the MAC. Compression, cipher and MAC are set once through the base-class setters,
 * and writeMessage and writeLine are synchronized so that packets written from several threads do
 * not interleave.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class MessageWriter extends MessageStream {

    private static final int minBlockSize = 8;
    private static final int lengthFieldSize = 4;

    private final DataOutputStream output;
    private final SecureRandom random;

	public MessageWriter(OutputStream output, Compression compression, Cipher cipher, Mac mac) {
        this.output = new DataOutputStream(output);
        this.random = new SecureRandom();

        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    public void close() {
        try {
            output.close();
        } catch(Exception e) {
        }
    }

    /**
     * Uses the platform default charset and ends the line with CR LF; the line bypasses
     * compression, encryption, MAC and the byte count.
     */
    public synchronized void writeLine(String s) throws IOException {
        output.write(s.getBytes());
        output.write('\r');
        output.write('\n');
    }

    public synchronized void writeMessage(Message msg) throws IOException {
        boolean flag = Message.parityFlag;

        Checks.notNull(msg);

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            msg.writeTo(bout);

            byte[] payload = bout.toByteArray();

            payload = compression.update(payload);

            byte[] padding = generatePadding(payload.length);

            // For a 20-byte payload with 8-byte blocks, the padding is 7, so packetLength is 28
            // and headerLength is 32, a whole number of blocks.
            int packetLength = 1 /*paddingLength*/ + payload.length + padding.length;
            int headerLength = lengthFieldSize + packetLength;
            int totalLength =  headerLength + mac.getMacLength();

            resizeBuffer(totalLength);

            SshUint32.store(packetLength, buffer, 0);

            buffer[lengthFieldSize] = (byte)padding.length;

            System.arraycopy(payload, 0, buffer, lengthFieldSize + 1, payload.length);
            System.arraycopy(padding, 0, buffer, lengthFieldSize + 1 + payload.length, padding.length);

            // The MAC covers the plaintext and lands right after headerLength, so the in-place
            // encryption below never touches it.
            appendMac(headerLength);

            // Encrypts in place; only the length fields, payload and padding are encrypted, not
            // the MAC.
            cipher.update(buffer, 0, headerLength, buffer, 0);

            output.write(buffer, 0, totalLength);
            output.flush();

            // Clears the whole buffer so no plaintext is left in it after sending.
            Arrays.fill(buffer, (byte)0);

            // The count includes the MAC bytes.
            bytesCount += totalLength;
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }

        if (Checks.enabled)
            Message.parityFlag = !flag;
    }

    private void appendMac(int headerLength) throws TransportException {
        // Each packet consumes one sequence value, which updateMac receives before the packet
        // bytes are fed in.
        long seqNum = sequence.nextValue();
        try {
            updateMac(seqNum);
            mac.update(buffer, 0, headerLength);
            mac.doFinal(buffer, headerLength);
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
    }


    private byte[] generatePadding(int length) {
        boolean flag = Message.parityFlag;

        int payloadLength = lengthFieldSize + 1 /*paddingLength*/ + length;
        int blockSize = cipher.getBlockSize();
        // Unless parityFlag is set, block sizes below 8 are raised to 8.
        blockSize = flag
                    ? blockSize
                    : blockSize <= minBlockSize ? minBlockSize : blockSize;

        // Example: 25 payload bytes with 8-byte blocks gives 4 + 1 + 25 = 30, and 30 % 8 = 6, so
        // the padding is 2, which is raised to 10 below because it is fewer than 4.
        int paddingLength = blockSize - (payloadLength % blockSize);
        paddingLength = flag
                        ? paddingLength
                        : paddingLength < 4 ? paddingLength + blockSize : paddingLength;

        byte[] padding = new byte[paddingLength];
        random.nextBytes(padding);
        return padding;
    }

}
