/*
 * Mutable holder for the host, port, user name, password and optional private key file of a
 * connection. Every overloaded constructor delegates to the five-argument one, which fills in port
 * 22 and an empty password where they are omitted, so the non-null checks happen in one place.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Assert;

import java.io.File;

public class SshParameters
{
    private static final int DEFAULT_PORT = 22;

    private String hostname = "";
    private int port = DEFAULT_PORT;
    private String username = "";
    private String password = "";
    /**
     * Null is accepted here by the constructor and setter, unlike the string fields.
     */
    private File privateKey = null;

    public SshParameters(String hostname, String username, File privateKey)
    {
        this(hostname, DEFAULT_PORT, username, privateKey);
    }
    
    public SshParameters(String hostname, int port, String username, File privateKey)
    {
        // Key-based parameters get an empty password rather than null.
        this(hostname, port, username, "", privateKey);
    }

    public SshParameters(String hostname, String username, String password)
    {
        this(hostname, DEFAULT_PORT, username, password);
    }

    public SshParameters(String hostname, int port, String username, String password)
    {
        // Password-only parameters pass a null key file.
        this(hostname, port, username, password, null);
    }
    
    public SshParameters(String hostname, String username, String password, File privateKey)
    {
        this(hostname, DEFAULT_PORT, username, password, privateKey);
    }

    public SshParameters(String hostname, int port, String username, String password, File privateKey)
    {
        // Hostname, username and password are checked with Assert.notNull. Port and key file are
        // not checked, so any int port is stored as given.
        Assert.notNull(hostname);
        Assert.notNull(username);
        Assert.notNull(password);
        this.hostname = hostname;
        this.username = username;
        this.password = password;
        this.port = port;
        this.privateKey = privateKey;
    }

    public String getSshHostname()
    {
        return hostname;
    }

    public String getSshPassword()
    {
        return password;
    }

    public int getSshPort()
    {
        return port;
    }

    public String getSshUsername()
    {
        return username;
    }
    
    public File getPrivateKey() {
    	return privateKey;
    }

    public void setSshHostname(String hostname)
    {
        Assert.notNull(hostname);
        this.hostname = hostname;
    }

    public void setSshPassword(String password)
    {
        Assert.notNull(password);
        this.password = password;
    }

    public void setSshPort(int port)
    {
        // No range check: values outside 1 to 65535 are stored unchanged.
        this.port = port;
    }

    public void setSshUsername(String username)
    {
        Assert.notNull(username);
        this.username = username;
    }
    
    public void setPrivateKey(File privateKey) {
    	// Passing null clears any key file set earlier.
    	this.privateKey = privateKey;
    }
}
