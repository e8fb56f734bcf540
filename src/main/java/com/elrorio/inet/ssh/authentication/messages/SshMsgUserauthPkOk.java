/*
 * Represents the answer that a public key is acceptable: the algorithm name as an SSH string,
 * followed by the key blob as a length-prefixed byte array. readFrom and writeTo handle the two
 * fields in the same order, after what Message.writeTo emits. The key array is stored as given,
 * not copied.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthPkOk extends Message {

    /**
     * SshMsgUserauthPasswdChangeReq uses this number too.
     */
    public static final int TYPE = 60;

    private final String algorithm;
    private final byte[] publicKey;

    public static SshMsgUserauthPkOk readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        String algorithm = SshString.readStringFrom(in);
        byte[] publicKey = SshString.readByteArrayFrom(in);

        return new SshMsgUserauthPkOk(algorithm, publicKey);
    }


    public SshMsgUserauthPkOk(String algorithm, byte[] publicKey) {
        super(TYPE);

        Checks.notNull(algorithm);
        Checks.notNull(publicKey);

        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeStringTo(algorithm, out);
        SshString.writeByteArrayTo(publicKey, out);
    }
}
