/*
 * Authentication failure that carries the non-null prompt text taken from a password-change
 * request. PasswordMethodClient throws it when the server answers with such a request.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Checks;

public class PasswordExpiredException extends AuthenticationException {
    private final String promt;

    public PasswordExpiredException(String promt) {
        Checks.notNull(promt);
        this.promt = promt;
    }

    public String getPromt() {
        return promt;
    }
}
