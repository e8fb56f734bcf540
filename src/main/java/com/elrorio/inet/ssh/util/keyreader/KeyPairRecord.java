/*
 * Pairs a parsed KeyPair with the header comments from its file; the comment map is copied both in
 * the constructor and in getComments, so callers can change it only through putComment.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;
import java.util.HashMap;

public class KeyPairRecord {

    private final HashMap comments;
    private final KeyPair keyPair;

    public KeyPairRecord(HashMap comments, KeyPair keyPair) {
        this.comments = new HashMap(comments);
        this.keyPair = keyPair;
    }

    public KeyPairRecord(KeyPair keyPair) { this(new HashMap(), keyPair); }

    public KeyPair getKeyPair() { return keyPair; }

    public HashMap getComments() { return new HashMap(comments); }

    /**
     * While enabled is false, a missing key yields an empty string rather than null.
     */
    public String getComment(String k) {
        boolean b = KeyPairRecordFormat.enabled;
        HashMap map = comments;
        String key = k;
        if(b != true) {
            if(map.containsKey(key) != true) {
                return "";
            }
            map = comments;
            key = k;
        }
        return (String) map.get(key);
    }

    public void putComment(String key, String value) { comments.put(key, value); }

    public String getAlgorithm() {
        return keyPair.getPublic().getAlgorithm();
    }

}
