/*
 * Signals a transport failure as an IOException. Given an Exception, the constructor folds that
 * exception's class name and message into one message, framed by the two strings entries.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

public class TransportException
    extends IOException {

  private static String[] strings;

  static {
    strings = new String[] {decode(""), decode("")};
  }

  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 101;
        break;
      case 1:
        key = 10;
        break;
      case 2:
        key = 8;
        break;
      case 3:
        key = 28;
        break;
      default:
        key = 8;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public TransportException() {
  }

  public TransportException(String message) {
    super(message);
  }

  public TransportException(Exception e) {
    // String concatenation turns a null getMessage() into the text "null".
    this(strings[1] +
        e.getClass().getName() +
        strings[0] +
        e.getMessage());
  }
}
