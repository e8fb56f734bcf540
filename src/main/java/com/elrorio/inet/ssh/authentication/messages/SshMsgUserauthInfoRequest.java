/*
 * Holds the keyboard-interactive info request (type 60): a name, an instruction, a language tag
 * and a list of prompts, each with an echo flag. readFrom and writeTo share one layout: three SSH
 * strings, a uint32 prompt count, then for each prompt its string followed by its boolean.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_INFO_REQUEST of the keyboard-interactive method (RFC 4256).
 */
public final class SshMsgUserauthInfoRequest extends Message {

    public static final int TYPE = 60;

    private final String name;
    private final String instruction;
    private final String language;
    /**
     * Stored as given, and getPromts returns this same array.
     */
    private final Promt[] promts;

    public static SshMsgUserauthInfoRequest readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        String name = SshString.readStringFrom(in);
        String instruction = SshString.readStringFrom(in);
        String language = SshString.readStringFrom(in);

        // The count sizes the array directly. A count of 0 gives no prompts, and a count of 2
        // reads two string-and-boolean pairs.
        Promt[] promts = new Promt[SshUint32.readIntFrom(in)];
        for (int i = 0; i < promts.length; i++) {
            // The prompt string is read before its echo flag, which is the order writeTo uses.
            String promt = SshString.readStringFrom(in);
            promts[i] = new Promt(promt, SshBoolean.readBooleanFrom(in));
        }

        return new SshMsgUserauthInfoRequest(name, instruction, language, promts);
    }


    public SshMsgUserauthInfoRequest(String name, String instruction, String language, Promt[] promts) {
        super(TYPE);

        Checks.notNull(name);
        Checks.notNull(instruction);
        Checks.notNull(language);
        // Only the array itself must not be null; its elements are not checked here, but writeTo
        // calls getPromt on each one, so a null element fails there.
        Checks.notNull(promts);

        this.name = name;
        this.instruction = instruction;
        this.language = language;
        this.promts = promts;
    }


    public String getName() {
        return name;
    }


    public String getInstruction() {
        return instruction;
    }


    public Promt[] getPromts() {
        return promts;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeStringTo(name, out);
        SshString.writeStringTo(instruction, out);
        SshString.writeStringTo(language, out);
        // Writes the array length as the count, so a reader sizes its array the same way readFrom
        // does.
        SshUint32.writeIntTo(promts.length, out);
        for (int i = 0; i < promts.length; i++) {
            SshString.writeStringTo(promts[i].getPromt(), out);
            SshBoolean.writeBooleanTo(promts[i].isEcho(), out);
        }
    }

    /**
     * One prompt of an info request, with whether the answer may be echoed.
     */
    public static final class Promt {

        private final String promt;
        private final boolean echo;

        public Promt(String promt, boolean echo) {
            Checks.notNull(promt);

            this.promt = promt;
            this.echo = echo;
        }


        public String getPromt() {
            return promt;
        }


        public boolean isEcho() {
            return echo;
        }
    }
}
