/*
 * KEXINIT message whose fields all come from one payload byte array: a 16-byte cookie, ten
 * name-lists, a boolean and a reserved uint32. Whether it is built from lists or read from a
 * stream, the private constructor parses the lists back out of the payload, so the getters and
 * writeTo always agree with the bytes sent. The trailing boolean and reserved word are kept only
 * in the payload.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1). It keeps its payload exactly as
 * sent or received, because the exchange hash is computed over it.
 */
public class SshMsgKexInit extends Message {
    public static final int TYPE = 20;

    private static final int cookieLength = 16;
    private static final int listCount = 10;

    private final byte[] payload;
    private final SshNameList[] lists = new SshNameList[listCount];

    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        Checks.notNull(in);
        // Takes every remaining byte of the stream as the payload, so the stream must end where
        // this message's body ends.
        return new SshMsgKexInit(in.readAllBytes());
    }

    /**
     * Creates a KEXINIT with a random cookie.
     * 
     * @param lists
     *            the ten name-lists in their order on the wire: kex, server
     *            host key, then encryption, MAC, compression and language,
     *            each client to server and then server to client.
     */
    public SshMsgKexInit(SshNameList[] lists) throws IOException {
        // Encodes first and then parses the result, so the stored lists come from the same bytes
        // that writeTo sends.
        this(encode(lists));
    }

    private SshMsgKexInit(byte[] payload) throws IOException {
        super(TYPE);
        this.payload = payload;
        InputStream in = new ByteArrayInputStream(payload);
        // ByteArrayInputStream skips exactly the 16 cookie bytes here unless the payload is
        // shorter.
        in.skip(cookieLength);
        for (int i = 0; i < listCount; i++) {
            lists[i] = SshNameList.readFrom(in);
        }
    }

    private static byte[] encode(SshNameList[] lists) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] cookie = new byte[cookieLength];
        new SecureRandom().nextBytes(cookie);
        out.write(cookie);
        for (int i = 0; i < listCount; i++) {
            // Needs at least ten entries: a shorter array throws ArrayIndexOutOfBoundsException,
            // and any extra entries are ignored.
            lists[i].writeTo(out);
        }
        // With the 16-byte cookie, one boolean byte and four reserved bytes, the payload is 21
        // bytes plus the ten lists.
        SshBoolean.writeBooleanTo(false, out); // first_kex_packet_follows
        SshUint32.writeIntTo(0, out); // reserved
        return out.toByteArray();
    }

    public SshNameList getKexAlgorithms() {
        return lists[0];
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return lists[1];
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return lists[2];
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return lists[3];
    }

    public SshNameList getClientServerMacAlgorithms() {
        return lists[4];
    }

    public SshNameList getServerClientMacAlgorithms() {
        return lists[5];
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return lists[6];
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return lists[7];
    }

    public SshNameList getClientServerLanguages() {
        return lists[8];
    }

    public SshNameList getServerClientLanguages() {
        return lists[9];
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(payload);
    }
}
