package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.util.Checks;

/**
 * Signals that the server answered an authentication request with
 * SSH_MSG_USERAUTH_FAILURE; carries that reply.
 */
public class RequestFailureException extends AuthenticationException {

    private final SshMsgUserauthFailure failure;

    public RequestFailureException(SshMsgUserauthFailure failure) {
        Checks.notNull(failure);
        this.failure = failure;
    }

    /**
     * @return the failure reply, which names the methods that can continue
     *         and tells whether the request was a partial success.
     */
    public SshMsgUserauthFailure getFailure() {
        return failure;
    }
}
