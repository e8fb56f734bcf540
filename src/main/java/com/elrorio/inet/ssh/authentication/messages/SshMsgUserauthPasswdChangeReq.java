/*
 * Represents the request asking the user for a new password: a prompt text and a language tag,
 * both checked against null. readFrom reads the two SSH strings in the same order that writeTo
 * writes them after what Message.writeTo emits, so a message written and read back keeps both
 * fields.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthPasswdChangeReq extends Message {

    /**
     * The same number is the TYPE of SshMsgUserauthPkOk.
     */
    public static final int TYPE = 60;

    private final String promt;
    private final String language;

    public static SshMsgUserauthPasswdChangeReq readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        String promt = SshString.readStringFrom(in);
        String language = SshString.readStringFrom(in);

        return new SshMsgUserauthPasswdChangeReq(promt, language);
    }


    public SshMsgUserauthPasswdChangeReq(String promt, String language) {
        super(TYPE);

        Checks.notNull(promt);
        Checks.notNull(language);

        this.promt = promt;
        this.language = language;
    }


    public String getPromt() {
        return promt;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeStringTo(promt, out);
        SshString.writeStringTo(language, out);
    }
}
