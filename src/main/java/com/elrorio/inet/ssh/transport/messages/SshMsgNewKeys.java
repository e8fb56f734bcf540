package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

/**
 * SSH_MSG_NEWKEYS (RFC 4253 section 7.3): from here on the sender uses the
 * new keys.
 */
public class SshMsgNewKeys extends Message {
    public static final int TYPE = 21;

    public static SshMsgNewKeys readFrom(InputStream in) {
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);
    }
}
