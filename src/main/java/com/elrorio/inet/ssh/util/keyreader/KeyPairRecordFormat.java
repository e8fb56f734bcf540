/*
 * Base for one key file format: subclasses recognise a record's start and end lines and convert
 * between record lines and KeyPairRecord, passing key bytes to per-algorithm KeyPairFormat
 * mappers. The protected helpers consume one shared list of lines, so they run in order:
 * removeBoundLines, then extractComments, then extractPayload, which takes everything left.
 * KeyCreator derives a symmetric key from a passphrase.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.encoding.Base64Decoder;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

public abstract class KeyPairRecordFormat {

    /**
     * Static and shared by every class in this package; while false, all loops do their normal
     * work, and when true they stop early or return nothing.
     */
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

    /**
     * Keys are upper-cased, so a second mapper for the same algorithm in any letter case replaces
     * the first.
     */
    public void registerKeyPairFormat(KeyPairFormat format) { keyPairFormats.put(format.getAlgorithm().toUpperCase(), format); }

    public void removeKeyPairFormat(String algorithm) { keyPairFormats.remove(algorithm.toUpperCase()); }

    public abstract String getName();

    public abstract boolean isMyBeginningLine(String line);

    public abstract String getEndingLineFor(String line);

    public abstract KeyPairRecord format(String[] keyFileData, String passphrase) throws IOException, FormatException;

    public abstract String[] format(KeyPairRecord keyPairRecord, String passphrase) throws FormatException;

    protected void removeBoundLines(List l) {
        l.remove(0);
        l.remove(l.size() - 1);
    }

    protected void addBoundLines(List l) {}

    /**
     * Removes header lines from the front of the list until one has no ':'; "Comment: my key" maps
     * "Comment" to "my key". At least one non-header line must follow, because get(0) on an
     * emptied list throws IndexOutOfBoundsException.
     */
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

    /**
     * Any ':' makes a line a header, and Base64 payload lines never contain one.
     */
    protected boolean isComment(String s) {
        int index = s.indexOf(':');
        int returnValue = index;
        if(enabled != true) {
            returnValue = (index != -1) ? 1 : 0;
        }
        return (returnValue & 1) != 0;
    }

    /**
     * Splits at the first ':', so "Subject: a:b" stores "a:b"; a repeated key overwrites the
     * earlier value.
     */
    protected void putComment(String s, HashMap comments) {
        int p = s.indexOf(':');
        String key = s.substring(0, p).trim();
        String value = s.substring(p + 1).trim();
        comments.put(key, value);
    }

    /**
     * Joins every remaining line with no separator, emptying the list, then decodes; an empty list
     * throws FormatException.
     */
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
            return decoder.decode(payload.toCharArray());
        }
    }

    protected void addPayload(List l) {

    }

    /**
     * Case-insensitive linear scan; null when no mapper matches or enabled is set.
     */
    protected KeyPairFormat findMapperFor(String algorithm) {
        boolean b = KeyPairRecordFormat.enabled;
        KeyPairFormat returnValue = null;
        Iterator iterator = keyPairFormats.values().iterator();
        while(iterator.hasNext() && b != true) {
            if(returnValue != null) {
                break;
            }
            KeyPairFormat candidate = (KeyPairFormat) iterator.next();
            if(candidate.getAlgorithm().equalsIgnoreCase(algorithm)) {
                returnValue = candidate;
            }
        }
        return returnValue;
    }

    /**
     * Holds the digest named by keyHash, the passphrase bytes in the charset named by charsetName,
     * the target key size and a digest output size derived from it.
     */
    public abstract static class KeyCreator {

        protected final MessageDigest digest;
        protected final String algorithm;
        protected final int keySize;
        protected final int hashSize;
        protected final byte[] passPhrase;
        private static String charsetName;

        // The charset name is stored XOR-encoded.
        static {
            char[] chars = "".toCharArray();
            int[] key = { 6, 14, 121, 116, 99 };
            for(int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            charsetName = new String(chars).intern();
        }

        /**
         * Any failure, such as an unknown digest or an unsupported charset, is rethrown as a
         * RuntimeException carrying only the message. When Checks.flag is set, each construction
         * inverts the shared enabled flag.
         */
        protected KeyCreator(String keyHash, String algorithm, int keySize, String passPhrase) {
            boolean b = KeyPairRecordFormat.enabled;
            try {
                digest = MessageDigest.getInstance(keyHash);
                this.algorithm = algorithm;
                this.keySize = keySize;
                this.passPhrase = passPhrase.getBytes(charsetName);
                hashSize = computeHashSize(keySize);
            } catch(Exception e) {
                throw new RuntimeException(e.getMessage());
            }
            if (Checks.flag) {
                KeyPairRecordFormat.enabled = !b;
            }

        }

        public abstract Key createKey();

        /**
         * Only the first keySize bytes of rawKey are used; a shorter array makes SecretKeySpec
         * throw, and that is rethrown unchecked.
         */
        protected Key createKey(byte[] rawKey) {
            try {
                return new SecretKeySpec(rawKey, 0, keySize, new String(algorithm.toCharArray()));
            } catch(Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * While enabled is false, returns max(keySize, digest length), plus one more digest length
         * when keySize is not a multiple of it: with a 16-byte digest, keySize 24 gives 40 and
         * keySize 16 gives 16.
         */
        private int computeHashSize(int keySize) {
            boolean b = KeyPairRecordFormat.enabled;
            int digestSize = digest.getDigestLength();
            int hashSize = keySize;
            if(b != true) {
                hashSize = (keySize > digestSize) ? keySize : digestSize;
            }
            int remainder = keySize % digestSize;
            if(b != true) {
                if(remainder != 0) {
                    hashSize += digestSize;
                }
                remainder = hashSize;
            }
            return remainder;
        }

    }

    /**
     * Converts between one algorithm's key bytes and a KeyPair; createKeyPair uses the KeyFactory
     * for the upper-cased algorithm name and reports any failure as FormatException.
     */
    public abstract static class KeyPairFormat {

        public abstract String getAlgorithm();

        public abstract KeyPair format(byte[] keydata) throws IOException, FormatException;

        public abstract byte[] format(KeyPair keyPair) throws FormatException;

        protected final KeyPair createKeyPair(KeySpec pub, KeySpec prv) throws FormatException {
            try {
                KeyFactory factory = KeyFactory.getInstance(getAlgorithm().toUpperCase());
                PublicKey publicKey = factory.generatePublic(pub);
                PrivateKey privateKey = factory.generatePrivate(prv);
                return new KeyPair(publicKey, privateKey);
            } catch(Exception e) {
                throw new FormatException(e.getMessage());
            }
        }

    }

}
