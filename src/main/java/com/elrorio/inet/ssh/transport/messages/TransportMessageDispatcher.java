package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the messages that the transport deals with on its own.
 */
public interface TransportMessageDispatcher {

    /**
     * @return <code>true</code> if the message was consumed.
     */
    boolean onSshMsgUnknown(SshMsgUnknown msg);
}
