/*
 * Holds the failure reply (type 51) to an authentication request: a name-list of methods that can
 * continue and a partial-success flag, read and written in that order.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;

    /**
     * Held by reference, and getMethods returns this same array, so a caller's changes to it show
     * up in later writes.
     */
    private final String[] methods;
    private final boolean partialSuccess;

    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
        Checks.notNull(in);

        // The name-list comes before the boolean in the stream, so these two reads must stay in
        // this order.
        String[] methods = SshNameList.readNamesFrom(in);
        boolean partialSuccess = SshBoolean.readBooleanFrom(in);

        return new SshMsgUserauthFailure(methods, partialSuccess);
    }


    /**
     * @param methods        the authentication methods that can continue.
     * @param partialSuccess whether the request that failed was a partial success.
     */
    public SshMsgUserauthFailure(String[] methods, boolean partialSuccess) {
        super(TYPE);

        // Only the array is checked, since partialSuccess is a primitive and cannot be null.
        Checks.notNull(methods);

        this.methods = methods;
        this.partialSuccess = partialSuccess;
    }


    public String[] getMethods() {
        return methods;
    }


    public boolean isPartialSuccess() {
        return partialSuccess;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        // Mirrors readFrom: the name-list first, then the flag.
        SshNameList.writeNamesTo(methods, out);
        SshBoolean.writeBooleanTo(partialSuccess, out);
    }
}
