package com.elrorio.ftp.client;

/**
 * Thrown when the input holds no valid token, or when a tokenizer is used
 * wrongly.
 */
public class ParseException extends RuntimeException {

    private final int reason;

    public ParseException(String message, int reason) {
        super(message);
        this.reason = reason;
    }

    /**
     * @param eofSeen
     *            whether the input ended inside the token.
     * @param lexState
     *            the lexical state of the tokenizer.
     * @param after
     *            the text read before <code>curChar</code>.
     */
    public ParseException(boolean eofSeen, int lexState, int line, int column, String after,
            char curChar, int reason) {
        this("Lexical error at line " + line + ", column " + column + " in state " + lexState
                + ". Encountered: " + (eofSeen ? "end of input" : "'" + curChar + "' (" + (int) curChar + ")")
                + " after \"" + after + "\"", reason);
    }

    /**
     * @return the kind of failure: 0 for a lexical error, 2 for a lexical
     *         state that does not exist.
     */
    public int getReason() {
        return reason;
    }
}
