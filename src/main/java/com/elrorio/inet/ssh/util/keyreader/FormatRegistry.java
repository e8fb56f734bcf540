/*
 * Lazily created singleton holding key file formats under upper-cased names, so lookups ignore
 * case and registering a second format with the same name replaces the first. Class initialisation
 * registers the OpenSSHFormat and SSHComFormat instances. KeyPairReader calls getFormatInstanceFor
 * when given a format name, and getFormatFor to detect a format from a line of the file.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.util.keyreader.openssh.OpenSSHFormat;
import com.elrorio.inet.ssh.util.keyreader.sshcom.SSHComFormat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class FormatRegistry {

    private static FormatRegistry INSTANCE;

    public static synchronized FormatRegistry getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new FormatRegistry();
        }
        return INSTANCE;
    }

    static {
        FormatRegistry registry = FormatRegistry.getInstance();
        registry.registerFormat(OpenSSHFormat.getInstance());
        registry.registerFormat(SSHComFormat.getInstance());
    }

    private final HashMap formats = new HashMap();

    private FormatRegistry() { super(); }

    public void registerFormat(KeyPairRecordFormat format) { formats.put(format.getName().toUpperCase(), format); }

    public void removeFormat(String formatName) { formats.remove(formatName.toUpperCase()); }

    public Collection getAllFormats() { return formats.values(); }

    public KeyPairRecordFormat getFormatInstanceFor(String formatName) { return (KeyPairRecordFormat) formats.get(formatName.toUpperCase()); }

    /**
     * Returns the first format whose isMyBeginningLine accepts the line, or null if none does or
     * enabled is set; iteration follows HashMap order, so when two formats accept a line, which
     * one is returned is unspecified.
     */
    public KeyPairRecordFormat getFormatFor(String beginningLine) {
        boolean enabled = KeyPairRecordFormat.enabled;
        KeyPairRecordFormat returnValue = null;
        Iterator iterator = getAllFormats().iterator();

        while(iterator.hasNext() && !enabled) {
            if(returnValue != null) {
                break;
            }
            KeyPairRecordFormat next = (KeyPairRecordFormat) iterator.next();
            if(next.isMyBeginningLine(beginningLine)) {
                returnValue = next;
            }
        }
        return returnValue;
    }

}
