package com.elrorio.ftp.client;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * The characters of a {@link Reader}, read one at a time by a tokenizer, with
 * the line and column of each and the text of the token being read. Characters
 * read since the start of the token can be pushed back and read again.
 */
public class CharStream {

    private final Reader reader;

    private char[] buffer = new char[1024];
    private int[] lines = new int[1024];
    private int[] columns = new int[1024];

    /** Characters held in the buffer. */
    private int count;

    /** Index of the character returned last. */
    private int pos = -1;

    /** Index of the first character of the current token. */
    private int tokenBegin;

    private int line = 1;
    private int column;
    private boolean afterCR;
    private boolean afterLF;

    public CharStream(Reader reader) {
        this.reader = reader;
    }

    /**
     * @throws IOException
     *             at the end of the input, or if the reader fails.
     */
    public char readChar() throws IOException {
        if (pos + 1 < count) {
            return buffer[++pos];
        }
        int c = reader.read();
        if (c == -1) {
            throw new EOFException();
        }
        if (count == buffer.length) {
            makeRoom();
        }
        buffer[count] = (char) c;
        track((char) c);
        lines[count] = line;
        columns[count] = column;
        count++;
        return buffer[++pos];
    }

    /**
     * Reads the first character of a new token.
     */
    public char beginToken() throws IOException {
        tokenBegin = pos;
        char c = readChar();
        tokenBegin = pos;
        return c;
    }

    /**
     * Pushes back the last <code>amount</code> characters read, so that they
     * are read again.
     */
    public void backup(int amount) {
        pos -= amount;
    }

    /**
     * @return the text from the start of the token to the last character read.
     */
    public String getImage() {
        return new String(buffer, tokenBegin, pos - tokenBegin + 1);
    }

    /**
     * @return the last <code>length</code> characters read.
     */
    public char[] getSuffix(int length) {
        char[] suffix = new char[length];
        System.arraycopy(buffer, pos - length + 1, suffix, 0, length);
        return suffix;
    }

    public int getBeginLine() {
        return tokenBegin < 0 ? 1 : lines[tokenBegin];
    }

    public int getBeginColumn() {
        return tokenBegin < 0 ? 0 : columns[tokenBegin];
    }

    public int getEndLine() {
        return pos < 0 ? 1 : lines[pos];
    }

    public int getEndColumn() {
        return pos < 0 ? 0 : columns[pos];
    }

    // A line ends at "\n", "\r" or "\r\n"; the first character of a line is in column 1.
    private void track(char c) {
        column++;
        if (afterLF || afterCR && c != '\n') {
            line++;
            column = 1;
        }
        afterCR = c == '\r';
        afterLF = c == '\n';
    }

    // Drops the characters before the current token, or grows the buffer if there are none.
    private void makeRoom() {
        int keep = Math.max(tokenBegin, 0);
        int size = count - keep < buffer.length / 2 ? buffer.length : buffer.length * 2;
        char[] newBuffer = new char[size];
        int[] newLines = new int[size];
        int[] newColumns = new int[size];
        System.arraycopy(buffer, keep, newBuffer, 0, count - keep);
        System.arraycopy(lines, keep, newLines, 0, count - keep);
        System.arraycopy(columns, keep, newColumns, 0, count - keep);
        buffer = newBuffer;
        lines = newLines;
        columns = newColumns;
        count -= keep;
        pos -= keep;
        tokenBegin -= keep;
    }
}
