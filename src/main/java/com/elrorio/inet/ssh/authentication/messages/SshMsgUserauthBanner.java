/*
 * Holds the banner message (type 53) that can arrive during user authentication: a message text
 * and a language tag, read and written as two SSH strings in that order.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthBanner extends Message {

    public static final int TYPE = 53;

    private final String message;
    /**
     * Used only by writeTo; no getter exposes it.
     */
    private final String language;

    public static SshMsgUserauthBanner readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        String message = SshString.readStringFrom(in);
        String language = SshString.readStringFrom(in);

        return new SshMsgUserauthBanner(message, language);
    }


    public SshMsgUserauthBanner(String message, String language) {
        super(TYPE);

        Checks.notNull(message);
        Checks.notNull(language);

        this.message = message;
        this.language = language;
    }


    public String getMessage() {
        return message;
    }


    /**
     * The two strings follow what the base class writes, in the same order readFrom reads them.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeStringTo(message, out);
        SshString.writeStringTo(language, out);
    }
}
