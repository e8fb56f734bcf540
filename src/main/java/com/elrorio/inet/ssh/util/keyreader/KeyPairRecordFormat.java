package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.encoding.Base64Decoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class KeyPairRecordFormat {

    public static boolean enabled;
    private static String emptyPayloadMessage;
    protected final HashMap keyPairFormats = new HashMap();

    // The message is stored XOR-encoded.
    static {
        char[] chars = "".toCharArray();
        int[] key = { 66, 77, 15, 59, 47 };
        for(int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        emptyPayloadMessage = new String(chars).intern();
    }

    public void registerKeyPairFormat(KeyPairRecordFormat$KeyPairFormat format) { keyPairFormats.put(format.getAlgorithm().toUpperCase(), format); }

    public void removeKeyPairFormat(String algorithm) { keyPairFormats.remove(algorithm.toUpperCase()); }

    public abstract String getName();

    public abstract boolean isMyBeginningLine(String s);

    public abstract String getEndingLineFor(String s);

    public abstract KeyPairRecord format(String[] strings, String s) throws IOException, FormatException;

    public abstract String[] format(KeyPairRecord record, String s) throws FormatException;

    protected void removeBoundLines(List l) {
        l.remove(0);
        int i = l.size() - 1 - 0;
        l.remove(i);
    }

    protected void addBoundLines(List l) {}

    protected HashMap extractComments(List l) {
        boolean b = enabled;
        HashMap map = new HashMap();
        String s = (String) l.get(0);
        while(isComment(s)) {
            if(b != true) {
                if(l.isEmpty()) {
                    break;
                }
                s = (String) l.remove(0);
            }
            putComment(s, map);
            if(b == true) {
                break;
            }
            s = (String) l.get(0);
        }
        return map;
    }

    protected void addComments(HashMap comments, List record) {}

    protected boolean isComment(String s) {
        String p = s;
        int index = p.indexOf(':');
        int returnValue = index;
        if(enabled != true) {
            returnValue = (index != -1) ? 1 : 0;
        }
        return (returnValue & 1) != 0;
    }

    protected void putComment(String s, HashMap comments) {
        int p = s.indexOf(':');
        String key = s.substring(0, p).trim();
        String value = s.substring(p + 1).trim();
        comments.put(key, value);
    }

    protected byte[] extractPayload(List l) throws FormatException {
        if(l.isEmpty()) {
            throw new FormatException(emptyPayloadMessage);
        } else {
            StringBuffer p = new StringBuffer();
            while(!l.isEmpty()) {
                p.append((String) l.remove(0));
                if(enabled == true) {
                    break;
                }
            }
            String payload = p.toString();
            Base64Decoder decoder = new Base64Decoder();
            char[] cValue = payload.toCharArray();
            byte[] returnValue = decoder.decode(cValue);
            return returnValue;
        }
    }

    protected void addPayload(List l) {

    }

    protected KeyPairRecordFormat$KeyPairFormat findMapperFor(String algorithm) {
        boolean b = KeyPairRecordFormat.enabled;
        KeyPairRecordFormat$KeyPairFormat returnValue = null;
        Iterator iterator = keyPairFormats.values().iterator();
        while(iterator.hasNext() && b != true) {
            if(returnValue != null) {
                break;
            }
            KeyPairRecordFormat$KeyPairFormat candidate = (KeyPairRecordFormat$KeyPairFormat) iterator.next();
            if(candidate.getAlgorithm().equalsIgnoreCase(algorithm)) {
                returnValue = candidate;
            }
        }
        return returnValue;
    }

}
