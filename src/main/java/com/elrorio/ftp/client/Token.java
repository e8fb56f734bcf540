package com.elrorio.ftp.client;

/**
 * A token read by a {@link Tokenizer}.
 */
public class Token {

    /** The kind of the token; 0 is the end of the input. */
    public int kind;

    /** The text of the token. */
    public String image;

    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;

    /** The next regular token, once it has been read. */
    public Token next;

    /**
     * The special token (such as a comment) that came just before this one,
     * or <code>null</code>. Special tokens are chained backwards through this
     * field and forwards through {@link #next}.
     */
    public Token specialToken;

    public static Token newToken(int kind) {
        Token token = new Token();
        token.kind = kind;
        return token;
    }
}
