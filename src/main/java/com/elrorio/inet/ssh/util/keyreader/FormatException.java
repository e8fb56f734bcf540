/*
 * Checked exception thrown when key file text cannot be parsed as a record.
 */
package com.elrorio.inet.ssh.util.keyreader;

public class FormatException extends Exception {

    public FormatException() {}

    public FormatException(String reason) { super(reason); }

}
