package com.elrorio.ftp.client;

/**
 * A source of tokens.
 */
public interface Tokenizer {

    /**
     * @return the next token; at the end of the input a token of kind 0.
     */
    Token nextToken();
}
