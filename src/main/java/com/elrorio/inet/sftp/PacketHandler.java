/*
 * Serves SFTP requests against a JFileSystem. Each decoded request enters through dispatch, which
 * lets the packet call back its matching onSshFxp method, and that method returns the reply
 * packet: a version, a handle, data, names, attributes or a status. Open files and directory
 * listings live in two maps keyed by byte-array handles; OPEN and OPENDIR create these handles
 * from one shared sequence, and READ, WRITE, READDIR, FSTAT, FSETSTAT and CLOSE look them up.
 * Request paths are resolved against the working directory fixed at construction. Several
 * existence and type checks run only while SftpPacket.mode is 0.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.JavaRandomAccessFile;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.Sequence;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PacketHandler implements PacketDispatcher {

  /**
   * The protocol version this handler reports; getVersion returns it and onSshFxpInit sends it in
   * the version reply.
   */
  public static final int VERSION = 1;

  protected final JFileSystem fileSystem;
  protected final JFile workingDir;

  /**
   * Filled once in the constructor by copying the caller's entries, so later changes to the
   * caller's map do not reach the version reply.
   */
  protected final Map extensions = new HashMap();
  /**
   * A TreeMap ordered by Arrays::compare matches byte[] keys by content, so a handle array decoded
   * fresh from a request finds the entry stored under an equal array; a HashMap would compare
   * arrays by identity and never match. This map holds open JRandomAccessFile objects.
   */
  protected Map files = new TreeMap<byte[], Object>(Arrays::compare);
  /**
   * Keyed the same way as files, but each value is the list of directory entries not yet sent by
   * READDIR.
   */
  protected Map dirs = new TreeMap<byte[], Object>(Arrays::compare);
  /**
   * Shared by files and dirs, so both kinds of handle come from one sequence; onSshFxpClose relies
   * on this when it tries files first and then dirs with the same handle.
   */
  protected Sequence handleGenerator = new Sequence();

  /**
   * Caches for the packet classes registerKnownPackets loads by name, so each class is looked up
   * at most once per JVM while mode is 0; the fields are static and shared by all handlers.
   */
  static Class packetType1Class;
  static Class packetType3Class;
  static Class packetType4Class;
  static Class packetType5Class;
  static Class packetType6Class;
  static Class packetType7Class;
  static Class packetType8Class;
  static Class packetType9Class;
  static Class packetType10Class;
  static Class packetType11Class;
  static Class packetType12Class;
  static Class packetType13Class;
  static Class packetType14Class;
  static Class packetType15Class;
  static Class packetType16Class;
  static Class packetType17Class;
  /**
   * Sixteen class names filled by the static initializer; registerKnownPackets reads them by fixed
   * index, one per packetTypeNClass field.
   */
  private static String[] packetClassNames;

  /**
   * The workingDir string is resolved to a JFile once here, and every later path in a request is
   * resolved against that JFile. fileSystem and extensions pass through Checks.notNull before they
   * are used.
   */
  public PacketHandler(JFileSystem fileSystem, String workingDir, Map extensions) {
    Checks.notNull(fileSystem);
    Checks.notNull(extensions);
    this.fileSystem = fileSystem;
    this.workingDir = this.fileSystem.getFile(workingDir);
    this.extensions.putAll(extensions);
  }

  /**
   * Ends the session's file state: each open random-access file is closed and then both handle
   * maps are emptied, so any handle sent earlier no longer resolves. Directory handles hold plain
   * lists and need no closing.
   */
  public void close() {
    boolean safely = SftpPacket.mode != 0;
    for (Iterator iterator = files.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      try {
        ((JRandomAccessFile) entry.getValue()).close();
      } catch (IOException exception) {
        if (safely) {
          break;
        }
        // With mode 0, a file whose close throws is skipped and the loop moves on to the others,
        // so one failure does not leave the rest open.
        continue;
      }
      if (safely) {
        return;
      }
    }
    // Clearing after the loop drops every handle, including those whose close failed.
    files.clear();
    dirs.clear();
  }

  /**
   * Maps each request type constant to the packet class the reader should build for it. Every type
   * follows the same pattern: take the cached static class, load it through classForName on first
   * use while mode is 0, then register it. The index into packetClassNames is different for each
   * type, so a new type needs both its own cache field and its own index.
   */
  public void registerKnownPackets(PacketReader reader) {
    boolean safely = SftpPacket.mode != 0;
    Checks.notNull(reader);
    // With mode 0 and an empty cache, this loads packetClassNames[12] for the INIT type; later
    // calls reuse packetType1Class.
    Class packetClass = packetType1Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[12]);
        packetType1Class = packetClass;
      } else {
        packetClass = packetType1Class;
      }
    }
    // The reader links this type constant to the class chosen just above; the same step repeats
    // for each of the fifteen types that follow.
    reader.registerPacket(SshFxpInit.TYPE, packetClass);
    packetClass = packetType3Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[13]);
        packetType3Class = packetClass;
      } else {
        packetClass = packetType3Class;
      }
    }
    reader.registerPacket(SshFxpOpen.TYPE, packetClass);
    packetClass = packetType4Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[4]);
        packetType4Class = packetClass;
      } else {
        packetClass = packetType4Class;
      }
    }
    reader.registerPacket(SshFxpClose.TYPE, packetClass);
    packetClass = packetType5Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[11]);
        packetType5Class = packetClass;
      } else {
        packetClass = packetType5Class;
      }
    }
    reader.registerPacket(SshFxpRead.TYPE, packetClass);
    packetClass = packetType6Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[8]);
        packetType6Class = packetClass;
      } else {
        packetClass = packetType6Class;
      }
    }
    reader.registerPacket(SshFxpWrite.TYPE, packetClass);
    packetClass = packetType7Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[15]);
        packetType7Class = packetClass;
      } else {
        packetClass = packetType7Class;
      }
    }
    reader.registerPacket(SshFxpLstat.TYPE, packetClass);
    packetClass = packetType8Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[3]);
        packetType8Class = packetClass;
      } else {
        packetClass = packetType8Class;
      }
    }
    reader.registerPacket(SshFxpFstat.TYPE, packetClass);
    packetClass = packetType9Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[7]);
        packetType9Class = packetClass;
      } else {
        packetClass = packetType9Class;
      }
    }
    reader.registerPacket(SshFxpSetstat.TYPE, packetClass);
    packetClass = packetType10Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[1]);
        packetType10Class = packetClass;
      } else {
        packetClass = packetType10Class;
      }
    }
    reader.registerPacket(SshFxpFsetstat.TYPE, packetClass);
    packetClass = packetType11Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[6]);
        packetType11Class = packetClass;
      } else {
        packetClass = packetType11Class;
      }
    }
    reader.registerPacket(SshFxpOpendir.TYPE, packetClass);
    packetClass = packetType12Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[2]);
        packetType12Class = packetClass;
      } else {
        packetClass = packetType12Class;
      }
    }
    reader.registerPacket(SshFxpReaddir.TYPE, packetClass);
    packetClass = packetType13Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[14]);
        packetType13Class = packetClass;
      } else {
        packetClass = packetType13Class;
      }
    }
    reader.registerPacket(SshFxpRemove.TYPE, packetClass);
    packetClass = packetType14Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[0]);
        packetType14Class = packetClass;
      } else {
        packetClass = packetType14Class;
      }
    }
    reader.registerPacket(SshFxpMkdir.TYPE, packetClass);
    packetClass = packetType15Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[10]);
        packetType15Class = packetClass;
      } else {
        packetClass = packetType15Class;
      }
    }
    reader.registerPacket(SshFxpRmdir.TYPE, packetClass);
    packetClass = packetType16Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[9]);
        packetType16Class = packetClass;
      } else {
        packetClass = packetType16Class;
      }
    }
    reader.registerPacket(SshFxpRealpath.TYPE, packetClass);
    packetClass = packetType17Class;
    if (!safely) {
      if (packetClass == null) {
        packetClass = classForName(packetClassNames[5]);
        packetType17Class = packetClass;
      } else {
        packetClass = packetType17Class;
      }
    }
    reader.registerPacket(SshFxpStat.TYPE, packetClass);
    if (safely) {
      Checks.flag = !Checks.flag;
    }
  }

  /**
   * Read only through onSshFxpInit in the shown code.
   */
  public int getVersion() {
    return VERSION;
  }

  /**
   * Double dispatch: accept calls back the onSshFxp method matching the packet's concrete type,
   * and that method's return value is the reply.
   */
  public SftpPacket dispatch(Dispatchable packet) throws IOException {
    Checks.notNull(packet);
    return packet.accept(this);
  }

  /**
   * The packet's own contents are not read; the reply always carries VERSION and the extensions
   * copied at construction.
   */
  public SftpPacket onSshFxpInit(SshFxpInit packet) {
    return new SshFxpVersion(getVersion(), extensions);
  }

  /**
   * Resolves the file name against workingDir and opens it for random access with the client's
   * flags and access type. The open file is stored under a new handle, which is sent back in the
   * reply.
   */
  public SftpPacket onSshFxpOpen(SshFxpOpen packet) throws IOException {
    JFile file = fileSystem.getFile(workingDir, packet.getFileName());
    JFile target = file;
    // With mode 0, a path naming a directory gets status 4 and no handle is created.
    if (SftpPacket.mode == 0) {
      if (target.isDirectory()) {
        return getStatus(4);
      }
      target = file;
    }
    // Any IOException from opening propagates to the caller of dispatch; no handle exists yet at
    // that point, so nothing has to be cleaned up.
    JRandomAccessFile randomAccessFile = target.getRandomAccessFile(packet.getFlags(), packet.getAccessType());
    byte[] handle = createNewHandle();
    files.put(handle, randomAccessFile);
    return new SshFxpHandle(handle);
  }

  /**
   * Turns the next sequence value into an SshUint32 and uses the bytes of its string form as the
   * handle. Distinct handles depend on the sequence not repeating a value.
   */
  protected byte[] createNewHandle() {
    long nextValue = handleGenerator.nextValue();
    // getBytes without a charset argument uses the platform default charset.
    return new SshUint32(nextValue).toString().getBytes();
  }

  /**
   * With mode 0, opening a path that is not a directory gets status 4. Otherwise the listing is
   * taken once, at this moment, so files added or removed later are not seen through this handle.
   */
  public SftpPacket onSshFxpOpendir(SshFxpOpendir packet) throws IOException {
    JFile file = fileSystem.getFile(workingDir, packet.getPath());
    JFile target = file;
    if (SftpPacket.mode == 0) {
      if (!target.isDirectory()) {
        return getStatus(4);
      }
      target = file;
    }
    // modifiable copy, since entries are removed as they are read
    List entries = new ArrayList(Arrays.asList(target.listFiles()));
    // The handle comes from the same generator as file handles, so a directory handle never equals
    // a file handle issued by this handler while the sequence does not repeat.
    byte[] handle = createNewHandle();
    dirs.put(handle, entries);
    return new SshFxpHandle(handle);
  }

  /**
   * Looks the handle up in files first and then in dirs; a handle found in neither gets status 2.
   */
  public SftpPacket onSshFxpClose(SshFxpClose packet) {
    boolean safely = SftpPacket.mode != 0;
    byte[] handle = packet.getHandle();
    JRandomAccessFile file = (JRandomAccessFile) files.get(handle);
    Object found = file;
    if (!safely) {
      if (found != null) {
        try {
          // Any exception from close is swallowed, and the handle is still removed with status 0,
          // so the client's handle is released even when the underlying close fails.
          file.close();
        } catch (Exception e) {
        }
        files.remove(handle);
        return getStatus(0);
      }
      found = dirs.get(handle);
    }
    List entries = (List) found;
    if (!safely) {
      if (entries == null) {
        return getStatus(2);
      }
      // Dropping the list frees any entries READDIR has not yet sent.
      dirs.remove(handle);
    }
    return getStatus(0);
  }

  /**
   * Reads up to getLen bytes starting at getOffset. An unknown handle gets status 2, and a read
   * result of -1 gets status 1, which this class returns at end of data.
   */
  public SftpPacket onSshFxpRead(SshFxpRead packet) throws IOException {
    JRandomAccessFile file = (JRandomAccessFile) files.get(packet.getHandle());
    if (file == null) {
      return getStatus(2);
    }
    // The buffer is sized from the request length. If read fills only part of it, for example 100
    // bytes of a 4096-byte request, SshFxpData carries just bytes 0 to 99 because count limits the
    // slice.
    byte[] buffer = new byte[packet.getLen()];
    // Each READ positions the pointer itself, so requests may arrive in any order and do not
    // depend on where an earlier read or write stopped.
    file.setFilePointer(packet.getOffset());
    int count = file.read(buffer);
    return count > -1 ? new SshFxpData(buffer, 0, count) : getStatus(1);
  }

  /**
   * Writes the whole data array at the requested offset and replies status 0. Exceptions from
   * setFilePointer or write propagate instead of becoming a status.
   */
  public SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException {
    JRandomAccessFile file = (JRandomAccessFile) files.get(packet.getHandle());
    JRandomAccessFile target = file;
    if (SftpPacket.mode == 0) {
      if (target == null) {
        return getStatus(2);
      }
      // Seeking first lets a write land anywhere in the file, independent of the position left by
      // earlier calls on the same handle.
      file.setFilePointer(packet.getOffset());
      target = file;
    }
    target.write(packet.getData());
    return getStatus(0);
  }

  /**
   * An unknown handle gets status 2 while mode is 0. An empty remaining list gets status 1, which
   * tells the client the listing is finished.
   */
  public SftpPacket onSshFxpReaddir(SshFxpReaddir packet) {
    List entries = (List) dirs.get(packet.getHandle());
    List current = entries;
    if (SftpPacket.mode == 0) {
      if (current == null) {
        return getStatus(2);
      }
      current = entries;
    }
    if (current.isEmpty()) {
      return getStatus(1);
    }
    // getNameFor removes what it sends from this same list, so the list held in dirs shrinks with
    // each READDIR.
    return getNameFor(entries);
  }

  /**
   * Builds an SftpName for each entry and removes it from the passed list as it goes. With mode 0
   * the loop drains the whole list, so a directory of 3 entries comes back as 3 names on the first
   * READDIR, and the second READDIR finds the list empty and gets status 1.
   */
  protected SshFxpName getNameFor(List files) {
    List names = new ArrayList(files.size());
    Iterator iterator = files.iterator();
    while (iterator.hasNext()) {
      names.add(SftpName.forFile((JFile) iterator.next()));
      // Removal goes through the iterator, which is what makes removing entries during the loop
      // permitted; it needs the modifiable list built in onSshFxpOpendir.
      iterator.remove();
      if (SftpPacket.mode != 0) {
        break;
      }
    }
    return new SshFxpName(names);
  }

  /**
   * With mode 0, any existing path, file or directory, gets status 4 before createNewDirectory is
   * tried. A failure inside createNewDirectory propagates as an exception.
   */
  public SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException {
    JFile file = fileSystem.getFile(workingDir, packet.getPath());
    JFile target = file;
    if (SftpPacket.mode == 0) {
      if (target.exists()) {
        return getStatus(4);
      }
      target = file;
    }
    target.createNewDirectory();
    return getStatus(0);
  }

  /**
   * With mode 0, the order of checks is: a missing path gets 2, a directory gets 4, and anything
   * else is deleted and gets 0. Status 0 means only that delete returned without throwing.
   */
  public SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException {
    boolean safely = SftpPacket.mode != 0;
    JFile file = fileSystem.getFile(workingDir, packet.getFileName());
    boolean flag = file.exists();
    if (!safely) {
      if (!flag) {
        return getStatus(2);
      }
      // flag is reused here: up to this point it meant exists, and from here on it means
      // isDirectory for the check below.
      flag = file.isDirectory();
    }
    if (flag) {
      return getStatus(4);
    }
    file.delete();
    return getStatus(0);
  }

  /**
   * Mirror of onSshFxpRemove for directories: with mode 0, a missing path gets 2 and a path that
   * is not a directory gets 4; otherwise the path is deleted and gets 0.
   */
  public SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException {
    boolean safely = SftpPacket.mode != 0;
    JFile file = fileSystem.getFile(workingDir, packet.getPath());
    boolean flag = file.exists();
    if (!safely) {
      if (!flag) {
        return getStatus(2);
      }
      flag = file.isDirectory();
    }
    if (!flag) {
      return getStatus(4);
    }
    file.delete();
    return getStatus(0);
  }

  /**
   * Replies with exactly one name for the path resolved against workingDir. The path's existence
   * is not checked here.
   */
  public SftpPacket onSshFxpRealpath(SshFxpRealpath packet) {
    JFile file = fileSystem.getFile(workingDir, packet.getPath());
    SftpName realpathName = getRealpathName(file);
    List names = new ArrayList();
    names.add(realpathName);
    return new SshFxpName(names);
  }

  /**
   * The name carries the path from getPath, the long name from toString, and the attributes read
   * from the file.
   */
  protected SftpName getRealpathName(JFile file) {
    return new SftpName(file.getPath(), file.toString(), SftpFileAttributes.forFile(file));
  }

  /**
   * Applies the requested attributes to an existing path; a missing path gets status 2 and nothing
   * is changed.
   */
  public SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException {
    JFile file = fileSystem.getFile(workingDir, packet.getPath());
    if (file.exists()) {
      packet.getAttrs().setupFileAttributes(file);
      return getStatus(0);
    }
    return getStatus(2);
  }

  /**
   * Only the files map is consulted, so a directory handle gets status 2 just like an unknown one.
   */
  public SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) {
    JRandomAccessFile file = (JRandomAccessFile) files.get(packet.getHandle());
    if (file == null) {
      return getStatus(2);
    }
    // The attributes go to the JFile behind the open handle, not to the random-access object
    // itself.
    packet.getAttrs().setupFileAttributes(file.getFile());
    return getStatus(0);
  }

  /**
   * The path is resolved against workingDir and the result comes straight from stat, so a missing
   * path gets status 2 there.
   */
  public SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException {
    JFile file = fileSystem.getFile(workingDir, packet.getPath());
    return stat(file);
  }

  /**
   * Checks existence and then calls the same stat as onSshFxpStat, so both requests give the same
   * reply for the same path.
   */
  public SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException {
    JFile file = fileSystem.getFile(workingDir, packet.getPath());
    if (!file.exists()) {
      return getStatus(2);
    }
    return stat(file);
  }

  public SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException {
    // The stored value is cast to JavaRandomAccessFile, whereas other handlers use the
    // JRandomAccessFile type, so this handler needs the handle's file to be that implementation or
    // the cast throws ClassCastException.
    JavaRandomAccessFile file = (JavaRandomAccessFile) files.get(packet.getHandle());
    if (file == null) {
      return getStatus(2);
    }
    return stat(file.getFile());
  }

  /**
   * Shared by the three stat handlers: a missing file gets status 2, and an existing file gets an
   * attributes reply built by SftpFileAttributes.forFile.
   */
  protected SftpPacket stat(JFile file) throws IOException {
    if (!file.exists()) {
      return getStatus(2);
    } else {
      return new SshFxpAttrs(SftpFileAttributes.forFile(file));
    }
  }

  /**
   * Every status reply in this class is built here from a bare code. The codes returned are 0 on
   * success, 1 at end of data, 2 for a missing handle or path and 4 for a refused operation.
   */
  protected SshFxpStatus getStatus(int code) {
    return new SshFxpStatus(code);
  }

  /**
   * Rethrows ClassNotFoundException as NoClassDefFoundError with the same message. Because that is
   * an Error, registerKnownPackets need not declare a checked exception, and a missing packet
   * class stops registration.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }

  // Decodes the XOR-masked class names used by registerKnownPackets.
  static {
    // Sixteen slots, filled in index order 0 to 15, matching the indexes registerKnownPackets
    // reads.
    String[] names = new String[16];
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    char[] buffer = chars;
    int limit = length;
    // The guard is needed because the loop below is a do-while, which would otherwise read
    // buffer[0] once even when the input has no characters.
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        // The key cycles through five values by position. For example, position 7 gives 7 % 5 = 2
        // and key 66, and position 10 gives 0 and key 65.
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        // The XOR happens on the char value, and the cast keeps the result a 16-bit char; buffer
        // is the array from toCharArray, so it is changed in place.
        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    // Interning makes equal names share one String instance; the same transform then repeats for
    // each of the remaining fifteen slots.
    String decoded = (new String(buffer)).intern();
    names[0] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[1] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[2] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[3] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[4] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[5] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[6] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[7] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[8] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[9] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[10] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[11] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[12] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[13] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[14] = decoded;
    chars = "".toCharArray();
    length = chars.length;
    index = 0;
    buffer = chars;
    limit = length;
    if (length > index) {
      do {
        char current = buffer[index];
        byte key;
        switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 11;
        }

        buffer[index] = (char) (current ^ key);
        ++index;
      } while (limit > index);
    }

    decoded = (new String(buffer)).intern();
    names[15] = decoded;
    // The field is assigned only after all sixteen slots are set, so registerKnownPackets, which
    // can only run after class initialization, always sees a full array.
    packetClassNames = names;
  }
}
