/*
 * Works out the algorithm set for an SSH connection from the client's and the server's
 * key-exchange init messages. All ten categories are negotiated once, in the constructor, and
 * stored in final fields that plain getters return. Each negotiation reads the matching name lists
 * from both messages and asks the client's list for its first common name with the server's. The
 * two language categories fall back to an empty string when that lookup throws
 * NoSuchElementException, while a failure in any other category aborts construction with a
 * TransportException. toString renders the result using labels from a static table built when the
 * class initializes.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Checks;

import java.util.NoSuchElementException;

/**
 * Holds the negotiated names together with the two init messages they came from; every field is
 * final, so nothing changes after construction.
 */
public class AlgorithmSuite {

    /**
     * Both init messages are kept by reference and returned as given by their getters.
     */
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;

    /**
     * Each negotiated field holds one algorithm name; only the two language fields can hold an
     * empty string, when their lookup threw NoSuchElementException.
     */
    private final String keyExchange;
    private final String serverHostKeyFormat;

    /**
     * Cipher, compression and MAC are negotiated separately for each direction, so the two fields
     * of a pair can differ.
     */
    private final String clientServerCipher;
    private final String serverClientCipher;

    private final String clientServerCompr;
    private final String serverClientCompr;

    private final String clientServerMac;
    private final String serverClientMac;

    private final String clientServerLang;
    private final String serverClientLang;

	/**
	 * Any exception thrown by a negotiation, runtime ones such as NoSuchElementException from the
	 * name-list lookup included, is wrapped in a TransportException, so a caller gets either a
	 * fully filled suite or that one exception type.
	 */
	public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws TransportException {
		// These checks run before the try block, so whatever they throw for a null message reaches
		// the caller unwrapped rather than as a TransportException.
		Checks.notNull(clientInitMsg);
        Checks.notNull(serverInitMsg);
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
        // The negotiations are independent and read only the two messages; order matters only in
        // that the first one to throw stops the rest.
        try {
            keyExchange         = negotiateKeyExchange();
            serverHostKeyFormat = negotiateServerHostKeyFormat();
            clientServerCipher  = negotiateClientServerCipher();
            serverClientCipher  = negotiateServerClientCipher();
            clientServerCompr   = negotiateClientServerCompr();
            serverClientCompr   = negotiateServerClientCompr();
            clientServerMac     = negotiateClientServerMac();
            serverClientMac     = negotiateServerClientMac();
            clientServerLang    = negotiateClientServerLang();
            serverClientLang    = negotiateServerClientLang();
        } catch(Exception e) {
            // Every field is final and assigned inside the try, so when this is thrown no instance
            // is produced.
            throw new TransportException(e);
        }
	}

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public String getServerHostKeyFormat() {
        return serverHostKeyFormat;
    }

    public String getClientServerCipher() {
        return clientServerCipher;
    }

    public String getServerClientCipher() throws TransportException {
        return serverClientCipher;
    }

    public String getClientServerCompr() {
        return clientServerCompr;
    }

    public String getServerClientCompr() {
        return serverClientCompr;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLang() {
        return clientServerLang;
    }

    public String getServerClientLang() {
        return serverClientLang;
    }

    /**
     * Builds one string of label and value pairs; each label is taken from the strings table at a
     * fixed index, and the indexes are not in table order (key exchange uses 6, the
     * client-to-server cipher 4), so changing the table means changing these indexes with it.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(strings[6]).append(keyExchange);
        result.append(strings[5]).append(serverHostKeyFormat);
        result.append(strings[4]).append(clientServerCipher);
        result.append(strings[0]).append(serverClientCipher);
        result.append(strings[9]).append(clientServerCompr);
        result.append(strings[7]).append(serverClientCompr);
        result.append(strings[3]).append(clientServerMac);
        result.append(strings[2]).append(serverClientMac);
        result.append(strings[1]).append(clientServerLang);
        result.append(strings[8]).append(serverClientLang);
        return result.toString();
    }

    /**
     * The client's list is the receiver and the server's the argument, the same arrangement every
     * negotiate method here uses.
     */
    private String negotiateClientServerCipher() {
        SshNameList first  = clientInitMsg.getClientServerEncryptionAlgorithms();
        SshNameList second = serverInitMsg.getClientServerEncryptionAlgorithms();
        return getFirstCommon(first, second);
    }

    private String negotiateServerClientCipher() {
        SshNameList first  = clientInitMsg.getServerClientEncryptionAlgorithms();
        SshNameList second = serverInitMsg.getServerClientEncryptionAlgorithms();
        return getFirstCommon(first, second);
    }

    /**
     * Compression is negotiated per direction in the same way as the ciphers.
     */
    private String negotiateClientServerCompr() {
        SshNameList first  = clientInitMsg.getClientServerCompressionAlgorithms();
        SshNameList second = serverInitMsg.getClientServerCompressionAlgorithms();
        return getFirstCommon(first, second);
    }

    private String negotiateServerClientCompr() {
        SshNameList first  = clientInitMsg.getServerClientCompressionAlgorithms();
        SshNameList second = serverInitMsg.getServerClientCompressionAlgorithms();
        return getFirstCommon(first, second);
    }

    private String negotiateClientServerMac() {
        SshNameList first  = clientInitMsg.getClientServerMacAlgorithms();
        SshNameList second = serverInitMsg.getClientServerMacAlgorithms();
        return getFirstCommon(first, second);
    }

    private String negotiateServerClientMac() {
        SshNameList first  = clientInitMsg.getServerClientMacAlgorithms();
        SshNameList second = serverInitMsg.getServerClientMacAlgorithms();
        return getFirstCommon(first, second);
    }

    /**
     * Key exchange and host-key format follow the same client-first pattern; unlike the languages,
     * a lookup failure here is not caught and ends construction.
     */
    private String negotiateKeyExchange() {
        SshNameList first  = clientInitMsg.getKexAlgorithms();
        SshNameList second = serverInitMsg.getKexAlgorithms();
        return getFirstCommon(first, second);
    }

    private String negotiateServerHostKeyFormat() {
        SshNameList first  = clientInitMsg.getServerHostKeyAlgorithms();
        SshNameList second = serverInitMsg.getServerHostKeyAlgorithms();
        return getFirstCommon(first, second);
    }

    /**
     * Languages are the only categories allowed to come out empty: a NoSuchElementException from
     * either getter or from the lookup becomes an empty string instead of failing the whole suite.
     */
    private String negotiateClientServerLang() {
        try {
            SshNameList first  = clientInitMsg.getClientServerLanguages();
            SshNameList second = serverInitMsg.getClientServerLanguages();
            return getFirstCommon(first, second);
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Same fallback for the server-to-client direction.
     */
    private String negotiateServerClientLang() {
        try {
            SshNameList first = clientInitMsg.getServerClientLanguages();
            SshNameList second = serverInitMsg.getServerClientLanguages();
            return getFirstCommon(first, second);
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Which list's order decides the result is up to getFirstCommonNameFrom; every caller passes
     * the client's list as the receiver.
     */
    private String getFirstCommon(SshNameList first, SshNameList second) {
        return first.getFirstCommonNameFrom(second);
    }

    /**
     * Ten labels read only by toString, filled once by the static block below when the class
     * initializes.
     */
    private static String[] strings;
    static {
        // i, k, data and key are reused by each of the ten blocks below.
        int i, k;
        char[] data;
        char[] key;
        // The size must cover the highest index toString reads, which is 9.
        strings = new String[10];
        // Each entry is built from a literal whose characters are XORed in place with one of five
        // keys picked by position modulo 5; data aliases the fresh array returned by toCharArray,
        // so the literal itself is left unchanged.
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            // The key cycle repeats every five characters: position 7, for instance, gives 7 % 5 =
            // 2 and uses the key of case 2, while the default branch serves position 4 of each
            // cycle.
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            // The result is written back into the same array, so the String below is built from
            // the transformed characters.
            data[i] = c;
        }
        // Interning makes each label the canonical instance of its text; slot 0 precedes the
        // server-to-client cipher in toString.
        strings[0] = new String(data).intern();
        // The remaining nine blocks repeat the same transform with the same five keys, each on its
        // own literal, and differ only in the slot they fill.
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 1 precedes the client-to-server language in toString.
        strings[1] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 2 precedes the server-to-client MAC.
        strings[2] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 3 precedes the client-to-server MAC.
        strings[3] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 4 precedes the client-to-server cipher.
        strings[4] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 5 precedes the server host key format.
        strings[5] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 6 opens the string, before the key exchange name.
        strings[6] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 7 precedes the server-to-client compression.
        strings[7] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 8 precedes the server-to-client language and is the last label.
        strings[8] = new String(data).intern();
        key = "".toCharArray();
        data = key;
        k = data.length;
        for (i = 0; k > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 'Q';
                    break;
                }
                case 1: {
                    c ^= '\n';
                    break;
                }
                case 2: {
                    c ^= '\003';
                    break;
                }
                case 3: {
                    c ^= 'c';
                    break;
                }
                default: {
                    c ^= 't';
                    break;
                }
            }
            data[i] = c;
        }
        // Slot 9 precedes the client-to-server compression.
        strings[9] = new String(data).intern();
    }

}
