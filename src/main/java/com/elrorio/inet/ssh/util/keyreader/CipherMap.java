/*
 * Keeps one process-wide, case-insensitive map from a cipher name to a slash-separated info
 * string, which the getters split: text before the first '/' is the algorithm name, text before
 * the last '/' is the init string, and the number after the last '/' is the key size.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.util.HashMap;

public class CipherMap {

    private static CipherMap INSTANCE;

    public static synchronized CipherMap getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new CipherMap();
        }

        return INSTANCE;
    }

    private final HashMap ciphers = new HashMap();

    private CipherMap() { super(); }

    public synchronized void putCipher(String cipherName, String keyInfo) {
        ciphers.put(cipherName.toUpperCase(), keyInfo);
    }

    public synchronized void removeCipher(String cipherName) {
        ciphers.remove(cipherName.toUpperCase());
    }

    /**
     * For "AES/CBC/NoPadding/16" this returns "AES/CBC/NoPadding"; for an unregistered name lookup
     * returns null and this call throws NullPointerException.
     */
    public String getInitStringFor(String cipherName) {
        String cipherInfo = lookup(cipherName);
        return cipherInfo.substring(0, cipherInfo.lastIndexOf('/'));
    }

    public int getKeySizeFor(String cipherName) {
        String cipherInfo = lookup(cipherName);
        return Integer.parseInt(cipherInfo.substring(cipherInfo.lastIndexOf('/') + 1));
    }

    public String getAlgorithmNameFor(String cipherName) {
        String cipherInfo = lookup(cipherName);
        return cipherInfo.substring(0, cipherInfo.indexOf('/'));
    }

    private synchronized String lookup(String cipherName) { return (String) ciphers.get(cipherName.toUpperCase()); }

}
