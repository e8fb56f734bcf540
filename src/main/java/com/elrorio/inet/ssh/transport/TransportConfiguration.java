/*
 * Holds the mutable settings of a transport: logging level and stream, switches for MAC and
 * server-key-signature checks, the parts of the local version line, key pairs by algorithm, and
 * the service and algorithm factories. Each instance field is either volatile or a synchronized
 * map, so a value set on one thread is visible to others. createLogger and createProtocolVersion
 * build new objects from the values current at the call, so later changes leave those objects
 * unchanged.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.ServiceFactory;
import com.elrorio.util.Checks;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.security.KeyPair;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransportConfiguration {

  /**
   * strings[1] and strings[0] supply the default protocol version and software version.
   */
  private static String[] strings;

  static {
    // The static block runs before any instance field initializer, so the defaults below read
    // filled entries.
    strings = new String[] {decode(""), decode("")};
  }

  private volatile LogLevel loggerLevel       = LogLevel.DEFAULT;

  private volatile PrintStream loggerStream   = System.out;

  private volatile boolean checkMac           = true;

  private volatile boolean checkServerKeySignature =
                                                      true;

  private volatile String banner              = "";

  private volatile String protocolVersion     = strings[1];

  private volatile String softVersion         = strings[0];

  private volatile String comments            = "";

  /**
   * Maps an algorithm name to its KeyPair; put replaces any pair already stored under that name.
   */
  private final Map keys                      =
                                                  Collections.synchronizedMap(new HashMap());

  /**
   * Null until setFactory is called.
   */
  private volatile ServiceFactory factory     = null;

  private volatile AlgorithmFactory algorithmFactory =
                                                         new AlgorithmFactory();

  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 58;
        break;
      case 1:
        key = 49;
        break;
      case 2:
        key = 64;
        break;
      case 3:
        key = 126;
        break;
      default:
        key = 64;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public LogLevel getLoggerLevel() {
    return loggerLevel;
  }

  public void setLoggerLevel(LogLevel loggerLevel) {
    Checks.notNull(loggerLevel);
    this.loggerLevel = loggerLevel;
  }

  public PrintStream getLoggerStream() {
    return loggerStream;
  }

  public void setLoggerStream(PrintStream loggerStream) {
    Checks.notNull(loggerStream);
    this.loggerStream = loggerStream;
  }

  /**
   * Gives the new Logger the level and stream set at this moment; a later setter call replaces the
   * field, not that Logger's values.
   */
  public Logger createLogger() {
    return new Logger(loggerLevel, loggerStream);
  }

  public boolean checkMac() {
    return checkMac;
  }

  public void checkMac(boolean checkMac) {
    this.checkMac = checkMac;
  }

  public boolean checkServerKeySignature() {
    return checkServerKeySignature;
  }

  public void checkServerKeySignature(boolean checkServerKeySignature) {
    this.checkServerKeySignature = checkServerKeySignature;
  }

  public String getBanner() {
    return banner;
  }

  /**
   * Unlike the logger setters, there is no null check here. A null banner, version, software
   * version or comments reaches ProtocolVersion's Checks.notNull calls only when
   * createProtocolVersion runs.
   */
  public void setBanner(String banner) {
    this.banner = banner;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public String getSoftVersion() {
    return softVersion;
  }

  public void setSoftVersion(String softVersion) {
    this.softVersion = softVersion;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public ProtocolVersion createProtocolVersion() {
    return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
  }

  /**
   * Returns a new HashMap copy, so callers can change it without touching the stored keys.
   */
  public Map getKeys() {
    return new HashMap(keys);
  }

  public void setKeyPair(String algorithm, KeyPair keyPair) {
    Checks.notNull(algorithm);
    Checks.notNull(keyPair);
    keys.put(algorithm, keyPair);
  }

  public ServiceFactory getFactory() {
    return factory;
  }

  public void setFactory(ServiceFactory factory) {
    Checks.notNull(factory);
    this.factory = factory;
  }

  public AlgorithmFactory getAlgorithmFactory() {
    return algorithmFactory;
  }

  public void setAlgorithmFactory(AlgorithmFactory algorithmFactory) {
    Checks.notNull(algorithmFactory);
    this.algorithmFactory = algorithmFactory;
  }
}
