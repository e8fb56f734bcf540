package com.elrorio.inet.auth;

import com.elrorio.util.Checks;

import java.security.KeyPair;

/**
 * What a user proves his identity with: the user name, and a password or a
 * key pair (either may be <code>null</code> when the method in use does not
 * need it).
 */
public class Credentials {

    private final String username;
    private final String password;
    private final KeyPair keyPair;

    public Credentials(String username, String password, KeyPair keyPair) {
        Checks.notNull(username);
        this.username = username;
        this.password = password;
        this.keyPair = keyPair;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
