/*
 * Turns the raw input into messages. readPayload reads one packet, decrypts it in place in the
 * shared buffer, checks its MAC and decompresses the payload. readMessage then maps the first
 * payload byte to a registered class. The cipher, MAC, compression, buffer and sequence come from
 * MessageStream, and setters may swap them between packets.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.ShortBufferException;

/**
 * Reads the packets that a {@link MessageWriter} writes: decrypts them,
 * checks their MAC and decompresses their payload.
 */
public final class MessageReader extends MessageStream {

    private static final int minBlockSize = 8;
    private static final int lengthFieldSize = 4;
    private static final int maxPacketLength = 256 * 1024;

    private final InputStream input;
    private final boolean checkMac;

    public MessageReader(InputStream input, boolean checkMac) {
        Checks.notNull(input);
        this.input = input;
        this.checkMac = checkMac;
    }

    public void close() {
        try {
            input.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the next packet and builds its message: through the class
     * registered for its type, else as an {@link SshMsgUnknown}. The message's
     * id is the packet's sequence number.
     * 
     * @param messageClasses
     *            maps an Integer message type to a Message class.
     */
    public synchronized Message readMessage(Map messageClasses) throws IOException {
        // The same number feeds the MAC check and becomes the message id.
        long seqNo = sequence.nextValue();
        byte[] payload;
        try {
            payload = readPayload(seqNo);
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }

        int type = payload[0] & 0xff;
        Class messageClass = (Class) messageClasses.get(Integer.valueOf(type));
        Message msg = messageClass != null
            ? Message.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1), messageClass)
            : new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length));
        msg.setId(seqNo);
        return msg;
    }

    private byte[] readPayload(long seqNo) throws IOException, ShortBufferException {
        // The value is never below 8, even when a cipher reports a smaller block. A 16-byte cipher
        // block gives 16.
        int blockSize = Math.max(minBlockSize, cipher.getBlockSize());

        resizeBuffer(blockSize);
        ReadUtil.read(buffer, 0, blockSize, input);
        // Only the first block is decrypted here, because the length field inside it decides how
        // much more to read.
        cipher.update(buffer, 0, blockSize, buffer, 0);

        int packetLength = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16)
            | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
        int headerLength = lengthFieldSize + packetLength;
        // For example, packetLength 28 gives headerLength 32, which is a multiple of 8, so it
        // passes. A length with its top bit set reads as negative and fails the first test.
        if (packetLength < 5 || packetLength > maxPacketLength || headerLength % blockSize != 0) {
            throw new TransportException("Invalid packet length: " + packetLength);
        }

        int macLength = mac.getMacLength();
        int totalLength = headerLength + macLength;
        resizeBuffer(totalLength);
        ReadUtil.read(buffer, blockSize, totalLength - blockSize, input);
        // This decrypts the rest of the packet up to headerLength and leaves the MAC bytes after
        // it as read.
        cipher.update(buffer, blockSize, headerLength - blockSize, buffer, blockSize);

        // With checkMac off, the MAC bytes are still read above, so the next packet starts in the
        // right place.
        if (checkMac) {
            updateMac(seqNo);
            mac.update(buffer, 0, headerLength);
            byte[] expected = mac.doFinal();
            if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(buffer, headerLength, totalLength))) {
                throw new TransportException("MAC mismatch in packet " + seqNo);
            }
        }

        // packetLength minus the padding-length byte and the padding, so 28 - 1 - 10 gives 17. A
        // result below 1 would leave no type byte.
        int payloadLength = packetLength - 1 - (buffer[lengthFieldSize] & 0xff);
        if (payloadLength < 1) {
            throw new TransportException("Invalid padding length in packet " + seqNo);
        }
        byte[] payload = compression.update(buffer, lengthFieldSize + 1, payloadLength);

        // Zeroes the whole buffer so decrypted bytes are not left behind between packets.
        Arrays.fill(buffer, (byte) 0);
        bytesCount += totalLength;
        return payload;
    }
}
