/*
 * Models the SSH user-authentication request message. readFrom parses the user, service and method
 * strings, then takes whatever the stream still holds as method-specific data. writeTo emits the
 * parent's output followed by the same fields in the same order. The method-specific bytes stay
 * opaque here: the method classes build or parse them. The two methods share one fixed field
 * order, so a change to one must be made in the other as well.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthRequest extends Message {

    /**
     * Message number handed to the parent constructor; the host-based client also writes it into
     * the data it signs.
     */
    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;

    private final byte[] specificData;

    /**
     * Labels used by toString, filled in by decodeString when the class initializes; toString
     * reads them in the order 3, 0, 2, 1.
     */
    private static String[] texts = new String[]{
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString("")
    };

    public static SshMsgUserauthRequest readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        String user = SshString.readStringFrom(in);
        String service = SshString.readStringFrom(in);
        String method = SshString.readStringFrom(in);

        // The stream's available() count after the three strings sets the size of the
        // method-specific data, so that data is read as the rest of the stream.
        byte[] specificData = new byte[in.available()];

        ReadUtil.read(specificData, in);

        return new SshMsgUserauthRequest(user, service, method, specificData);
    }


    /**
     * All four arguments must be non-null; the array is stored as given, without a copy.
     */
    public SshMsgUserauthRequest(String user, String service, String method, byte[] specificData) {
        super(TYPE);

        Checks.notNull(user);
        Checks.notNull(service);
        Checks.notNull(method);
        Checks.notNull(specificData);

        this.user = user;
        this.service = service;
        this.method = method;
        this.specificData = specificData;
    }


    public String getUser() {
        return user;
    }


    public String getService() {
        return service;
    }


    public String getMethod() {
        return method;
    }


    /**
     * Returns the stored array itself, so a caller that changes it also changes what writeTo
     * sends.
     */
    public byte[] getSpecificData() {
        return specificData;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeStringTo(user, out);
        SshString.writeStringTo(service, out);
        SshString.writeStringTo(method, out);
        // The raw bytes go out with no length prefix, which is why readFrom treats the remainder
        // of the stream as this data.
        out.write(specificData);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(texts[3]);
        sb.append(texts[0]).append(user);
        sb.append(texts[2]).append(service);
        sb.append(texts[1]).append(method);

        return sb.toString();
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decodeString(String s) {
        char[] holder = s.toCharArray();
        for (int i = 0; i < holder.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 57;
                    break;
            }
            holder[i] = (char) (holder[i] ^ key);
        }
        return new String(holder).intern();
    }

}
