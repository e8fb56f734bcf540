package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.Sequence;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.NullCipher;

/**
 * The state that the packet reader and writer share (RFC 4253 section 6):
 * compression, cipher, MAC, the packet sequence number and a buffer. A
 * <code>null</code> compression, cipher or MAC selects "none".
 */
public abstract class MessageStream {

    protected Compression compression;
    protected Cipher cipher;
    protected Mac mac;
    protected byte[] buffer = new byte[1024];
    protected final Sequence sequence = new Sequence();
    protected long bytesCount = 0;

    protected MessageStream() {
        setCompression(null);
        setCipher(null);
        setMac(null);
    }

    public void setCompression(Compression compression) {
        this.compression = compression != null ? compression : new NullCompression();
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher != null ? cipher : new NullCipher();
    }

    public void setMac(Mac mac) {
        this.mac = mac != null ? mac : createNullMac();
    }

    /**
     * Grows the buffer, keeping its content, to at least the length given.
     */
    protected void resizeBuffer(int minLength) {
        if (buffer.length < minLength) {
            buffer = Arrays.copyOf(buffer, minLength);
        }
    }

    /**
     * Feeds the packet sequence number into the MAC, as the MAC of a packet
     * starts with it.
     */
    protected void updateMac(long seqNo) {
        byte[] seq = new byte[4];
        SshUint32.store((int) seqNo, seq, 0);
        mac.update(seq);
    }

    /*
     * The MAC "none": zero bytes long.
     */
    private static Mac createNullMac() {
        Mac none = new Mac(new MacSpi() {
            protected int engineGetMacLength() {
                return 0;
            }

            protected void engineInit(Key key, AlgorithmParameterSpec params) {
            }

            protected void engineUpdate(byte input) {
            }

            protected void engineUpdate(byte[] input, int offset, int len) {
            }

            protected byte[] engineDoFinal() {
                return new byte[0];
            }

            protected void engineReset() {
            }
        }, null, "none") {
        };
        try {
            none.init(null);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
        return none;
    }
}
