package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.transport.Transport;

import java.io.IOException;

/**
 * Creates the services (RFC 4253 section 10) that a peer asks for over an
 * established transport. The library's caller hands one in through
 * <code>TransportConfiguration.setFactory</code>.
 */
public interface ServiceFactory {

    /**
     * @param serviceName
     *            the name of the requested service.
     * @return <code>true</code> if {@link #createService} can start it.
     */
    boolean isServiceSupported(String serviceName);

    /**
     * Starts the named service over the transport specified; called after the
     * service request was accepted.
     * 
     * @param serviceName
     *            the name of the requested service.
     * @param transport
     *            the transport the service runs over.
     * @throws IOException
     *             if the service cannot be started.
     */
    void createService(String serviceName, Transport transport) throws IOException;
}
