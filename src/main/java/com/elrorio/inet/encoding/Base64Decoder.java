package com.elrorio.inet.encoding;

import java.util.Base64;

/**
 * Decodes Base64 text (RFC 4648) as found in PEM-style key files.
 */
public class Base64Decoder {

    /**
     * @param chars
     *            the encoded text, without line breaks.
     * @return the decoded bytes.
     * @throws IllegalArgumentException
     *             if <code>chars</code> is not valid Base64.
     */
    public byte[] decode(char[] chars) {
        return Base64.getDecoder().decode(new String(chars));
    }
}
