package com.elrorio.inet.ssh.transport.messages;

/**
 * A message that the transport itself handles through a
 * {@link TransportMessageDispatcher}.
 */
public interface TransportDispatchable {

    /**
     * @return <code>true</code> if the dispatcher consumed the message.
     */
    boolean accept(TransportMessageDispatcher dispatcher);
}
