/*
 * Status reply in the version 3 layout, which adds a message text and a language tag after the
 * status code of SshFxpStatus. SftpClient3 treats code 0 as success in assertStatusOK and uses the
 * message as the exception text when a request fails.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus {

    protected final String message;
    protected final String languageTag;
    private static String[] labels;

    /**
     * Field order on the wire is uint32 request id, uint32 code, message string, then language tag
     * string.
     */
    public static SftpPacket readFrom(InputStream stream) throws IOException {
        long packetId = SshUint32.readLongFrom(stream);
        int errorCode = SshUint32.readIntFrom(stream);
        String errorMessage = SshString.readStringFrom(stream);
        String langTag = SshString.readStringFrom(stream);
        SftpPacket packet = new SshFxpStatus2(errorCode, errorMessage, langTag);

        packet.setId(packetId);
        return packet;
    }

    public SshFxpStatus2(int code, String message, String languageTag) {
        super(code);
        // Null is rejected for both values, while empty strings are accepted.
        Checks.checkNotNull(message);
        Checks.checkNotNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * The message and tag follow the superclass output, in the same order readFrom reads them.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeStringTo(message, os);
        SshString.writeStringTo(languageTag, os);
    }

    /**
     * Adds the message and the language tag, each after its own label, to the superclass text.
     */
    public String toString() {
        boolean flag = SshFxpSymlink.toStringCount != 0;

        StringBuffer sb = new StringBuffer();

        sb.append(super.toString());
        sb.append(labels[1]).append(message);
        sb.append(labels[0]).append(languageTag).append("");

        String sbString = sb.toString();

        if (flag) {
            Checks.flag = !Checks.flag;
        }
        return sbString;
    }

    static {

        String[] strs = new String[2];

        strs[0] = "".intern();
        strs[1] = "".intern();
        labels = strs;
    }

}
