package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileSystem;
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
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Checks;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SftpClient offers methods to support the SFTP protocol.  New commands may be added by extending this class.
 * Communication with the server is handled by the two classes <code>PacketReader</code>
 * and <code>PacketWriter</code> which handle reading and writing of packets to/from the channel
 * respectively.
 */
public class SftpClient implements JFileSystem
{
	private static final String subsystemName;
	private static final Class[] constructorParamTypes;

	/** SFTP Protocol version supported by this client */
	public static final int VERSION = 1;

	/** The protocol version number that will be proposed to server. */
	protected int version = 0;
	protected SessionClient channel = null;
	protected PacketReader reader = null;
	protected PacketWriter writer = null;
	protected Map serverExtensions = Collections.synchronizedMap(new HashMap());
	protected final Logger logger;

	public static SftpClient create(Class clientClass, ConnectionClient connectionClient,
		SftpConfiguration configuration) throws SftpException
	{
		SessionClient session = null;
		try
		{
			session = connectionClient.openSession(configuration.getWindowSize(), configuration.getPacketSize());
			session.startSubsystem(subsystemName);

			return (SftpClient) clientClass.getConstructor(constructorParamTypes).newInstance(
					new Object[] { session, configuration });
		}
		catch (InvocationTargetException ite)
		{
			session.close();

			Throwable t = ite.getTargetException();
			if (SftpPacket.mode == 0)
			{
				if (!(t instanceof BadVersionException))
				{
					throw new SftpException(ite.getMessage());
				}
			}
			throw (BadVersionException) t;
		}
		catch (Exception e)
		{
			if (session != null)
			{
				session.close();
			}

			throw new SftpException(e.getMessage());
		}
	}

	/**
	 * Create an SftpClient object.  A protocol session is established at construction (that is the
	 * constructor will not return until this is done)
	 * @param client an open SessionClient channel
	 * @throws SftpException if something goes wrong during construction (e.g. BadVersionException)
	 */
	public SftpClient(SessionClient client, SftpConfiguration configuration)
		throws SftpException
	{
		this(VERSION, client, configuration);
		setupReader();
		initProtocol();
	}

	/**
	 * Create an SftpClient object.
	 * @param version the version of the protocol to propose to the server
	 * @param client an open SessionClient channel
	 */
	protected SftpClient(int version, SessionClient client, SftpConfiguration configuration)
	{
		Checks.checkNotNull(client);
		this.version = version;
		channel = client;
		reader = new PacketReader(channel.getInputStream());
		writer = new PacketWriter(channel.getOutputStream());
		logger = configuration.createLogger();

		logger.info(strings[2]);
	}

	/**
	 * Register packet classes with the packet reader. Subclasses can override this to specify their own
	 * Packet classes.
	 */
	protected void setupReader()
	{
		// init the input packet reader with all reply packet types
		int i = SftpPacket.mode;
		Class cls = attrsPacketClass;
		if (i == 0)
		{
			if (cls == null)
			{
				cls = attrsPacketClass = loadClass(strings[10]);
			}
			else
			{
				cls = attrsPacketClass;
			}
		}
		registerPacket(SshFxpAttrs.TYPE, cls);
		cls = dataPacketClass;
		if (i == 0)
		{
			if (cls == null)
			{
				cls = dataPacketClass = loadClass(strings[11]);
			}
			else
			{
				cls = dataPacketClass;
			}
		}
		registerPacket(SshFxpData.TYPE, cls);
		cls = handlePacketClass;
		if (i == 0)
		{
			if (cls == null)
			{
				cls = handlePacketClass = loadClass(strings[15]);
			}
			else
			{
				cls = handlePacketClass;
			}
		}
		registerPacket(SshFxpHandle.TYPE, cls);
		cls = namePacketClass;
		if (i == 0)
		{
			if (cls == null)
			{
				cls = namePacketClass = loadClass(strings[14]);
			}
			else
			{
				cls = namePacketClass;
			}
		}
		registerPacket(SshFxpName.TYPE, cls);
		cls = statusPacketClass;
		if (i == 0)
		{
			if (cls == null)
			{
				cls = statusPacketClass = loadClass(strings[12]);
			}
			else
			{
				cls = statusPacketClass;
			}
		}
		registerPacket(SshFxpStatus.TYPE, cls);
		cls = versionPacketClass;
		if (i == 0)
		{
			if (cls == null)
			{
				cls = versionPacketClass = loadClass(strings[13]);
			}
			else
			{
				cls = versionPacketClass;
			}
		}
		registerPacket(SshFxpVersion.TYPE, cls);
	}

	/**
	 * Associate a Packet's PacketType with a Class object.
	 * @param packetType
	 * @param packetClass
	 */
	public void registerPacket(int packetType, Class packetClass)
	{
		reader.registerPacket(packetType, packetClass);
	}

	/**
	 * Disassociate a Packet's PacketType with a registered Class object.
	 * @param packetType
	 */
	public void unregisterPacket(int packetType)
	{
		reader.unregisterPacket(packetType);
	}

	/**
	 * Find out if a given packet type is known by the packet reader.
	 * @param packetType
	 * @return boolean
	 */
	public boolean knowsPacket(int packetType)
	{
		return reader.knowsPacket(packetType);
	}

	/**
	 * Exchange protocol version information with server.
	 */
	protected void initProtocol() throws SftpException
	{
		SshFxpInit initPacket = new SshFxpInit(version);
		SftpPacket response = sendRequest(initPacket);
		if (SftpPacket.mode == 0)
		{
			if (!(response instanceof SshFxpVersion))
			{
				close();
				throw new RequestException(strings[1], initPacket, response);
			}
		}
		SshFxpVersion myResponse = (SshFxpVersion) response;
		assertCompatibleVersion(myResponse.getVersion());
		serverExtensions.putAll(myResponse.getExtensions());
	}

	/**
	 * Assert that the version proposed by client is compatible with version returned by the server.
	 * @param serverVersion
	 * @throws BadVersionException
	 */
	protected void assertCompatibleVersion(int serverVersion) throws BadVersionException
	{
		if (SftpPacket.mode == 0)
		{
			if (version == serverVersion)
			{
				return;
			}
		}
		close();
		throw new BadVersionException(version, serverVersion);
	}

	protected void finalize() throws Throwable
	{
		if (SftpPacket.mode == 0)
		{
			if (!isClosed())
			{
				close();
			}
		}
		super.finalize();
	}

	/**
	 * Close the connection to the server.
	 */
	public synchronized void close()
	{
		if (SftpPacket.mode == 0)
		{
			if (isClosed())
			{
				return;
			}
			reader.close();
			writer.close();
			channel.close();
		}
		logger.info(strings[4]);
	}

	/**
	 * Determines whether the connection is closed.
	 * @return boolean
	 */
	public synchronized boolean isClosed()
	{
		return channel.isClosed();
	}

	/**
	 * Get the version of the protocol.
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 * Return the underlying Channel Object.
	 * @return Channel
	 */
	public Channel getChannel()
	{
		return channel;
	}

	/**
	 * Takes an extension name and returns true if the server announced it.
	 */
	public boolean containsExtension(String name)
	{
		Checks.checkNotNull(name);
		return serverExtensions.containsKey(name);
	}

	/**
	 * Get server extension passed in value.
	 * @param name Name of extension
	 * @return The value of the extension (check protocol document for preferred extensions)
	 */
	public byte[] getExtension(String name)
	{
		Checks.checkNotNull(name);
		Checks.checkArgument(containsExtension(name), strings[16] + name);
		return (byte[]) serverExtensions.get(name);
	}

	/**
	 * Get server extension passed in value.  Essentially a wrapper around getExtension method.
	 * @param name Name of extension
	 * @return The value of the extension (check protocol document for preferred extensions)
	 */
	public String getStringExtension(String name)
	{
		return new String(getExtension(name));
	}

	/**
	 * Create a JFile object representing the passed in path.
	 * @param path The path to reach the file or directory (may be relative in nature)
	 * @return JFile The file specified
	 */
	public JFile getFile(String path)
	{
		Checks.checkNotNull(path);
		return new SftpFile(path, this);
	}

	/**
	 * Create a JFile object representing the passed in path.
	 * @param parent The parent JFile Object of this file or directory
	 * @param name The name of this file or directory
	 * @return JFile The file specified
	 */
	public JFile getFile(JFile parent, String name)
	{
		Checks.checkNotNull(parent);
		Checks.checkNotNull(name);
		Checks.checkArgument(parent instanceof SftpFile, strings[3]);
		return new SftpFile((SftpFile) parent, name, this);
	}

	/**
	 * Create a JFile object representing the passed in path.
	 * @param parent The parent JFile Object of this file or directory
	 * @param name The name of this file or directory
	 * @param p_stat The attributes associated with the file or directory
	 * @return JFile The file specified
	 */
	public JFile getFile(JFile parent, String name, SftpFileAttributes p_stat)
	{
		Checks.checkNotNull(parent);
		Checks.checkNotNull(name);
		Checks.checkArgument(parent instanceof SftpFile, strings[3]);
		return new SftpFile((SftpFile) parent, name, p_stat, this);
	}

	/**
	 * Send a request to the server and retrieve the response.
	 * @param request The request Packet to be sent to the server
	 * @return SftpPacket The packet response received from the server
	 * @throws SftpException if problem sending request or receiving response
	 */
	public synchronized SftpPacket sendRequest(SftpPacket request)
		throws SftpException
	{
		Checks.checkNotNull(request);
		sendPacket(request);
		return receivePacket();
	}

	/**
	 * Send a request to the server and validate the response returned.
	 * @param request the request Packet to be sent to the server
	 * @throws SftpException if problem sending request, receiving response or response is not acceptable
	 */
	protected synchronized void sendStatusRequest(SftpPacket request)
		throws SftpException
	{
		assertStatusOK(request, sendRequest(request));
	}

	/**
	 * Send a Packet to the server.
	 * @param request The Packet to be sent
	 * @throws SftpException if there is a problem sending the packet
	 */
	protected void sendPacket(SftpPacket request)
		throws SftpException
	{
		try
		{
			logger.debug(strings[9] + request);
			writer.writePacket(request);
		}
		catch (Exception e)
		{
			logger.error(strings[7] + e.getClass().getName()
				+ strings[6] + e.getMessage());
			throw new SftpException(e.getMessage());
		}
	}

	/**
	 * Receive a Packet from the server.
	 * @return SftpPacket The packet response received from the server
	 * @throws SftpException if there is a problem reading the response
	 */
	protected SftpPacket receivePacket()
		throws SftpException
	{
		try
		{
			SftpPacket response = reader.readPacket();
			logger.debug(strings[5] + response);
			return response;
		}
		catch (IOException ioe)
		{
			logger.error(strings[7] + ioe.getClass().getName()
				+ strings[6] + ioe.getMessage());
			throw new SftpException(ioe.getMessage());
		}
	}

	/**
	 * Open a file.
	 * @param sftpFile Name of file to open
	 * @param flags Flags to open file with
	 * @param mask Access mask for the open request
	 * @param attr Attributes for the file
	 * @return byte[] Handle of file (needed to carry out SSH_FXP_READ SSH_FXP_WRITE SSH_FXP_CLOSE etc)
	 * @throws SftpException If the open fails
	 */
	public byte[] open(String sftpFile, JFileOpenFlags flags, JAcl.Mask mask,
		SftpFileAttributes attr)
		throws SftpException
	{
		return open(new SshFxpOpen(sftpFile, flags, mask, attr));
	}

	/**
	 * Open a file.
	 * @param request The open request
	 * @return byte[] Handle of file (needed to carry out SSH_FXP_READ SSH_FXP_WRITE SSH_FXP_CLOSE etc)
	 * @throws SftpException If the open fails
	 */
	protected byte[] open(SshFxpOpen request)
		throws SftpException
	{
		SftpPacket response = sendRequest(request);
		assertNoError(request, response);
		if (SftpPacket.mode == 0)
		{
			if (!(response instanceof SshFxpHandle))
			{
				throw new RequestException(strings[1], request, response);
			}
		}
		return ((SshFxpHandle) response).getHandle();
	}

	/**
	 * Close the file / directory.
	 * @param fileHandle The byte[] handle of the file or directory to be closed
	 * @throws SftpException
	 */
	public void close(byte[] fileHandle)
		throws SftpException
	{
		sendStatusRequest(new SshFxpClose(fileHandle));
	}

	/**
	 * Read the file.
	 * @param file The file handle
	 * @param offset Position in file to read data from
	 * @param len Length of data to read
	 * @return byte[] The data from the file, or null at end of file
	 * @throws SftpException If the Read fails
	 */
	public byte[] read(byte[] file, long offset, int len)
		throws SftpException
	{
		int i = SftpPacket.mode;
		SshFxpRead request = new SshFxpRead(file, offset, len);
		SftpPacket response = sendRequest(request);
		boolean matches = response instanceof SshFxpStatus;
		if (i == 0)
		{
			if (matches)
			{
				assertEofReached(request, response);
				return null;
			}
			matches = response instanceof SshFxpData;
		}
		if (!matches)
		{
			throw new RequestException(strings[1], request, response);
		}
		return ((SshFxpData) response).getData();
	}

	/**
	 * Write the file.
	 * @param file The file handle
	 * @param offset - position in file to write data to
	 * @param data The byte[] of data to write to the file
	 * @throws SftpException If the Write fails
	 */
	public void write(byte[] file, long offset, byte[] data)
		throws SftpException
	{
		sendStatusRequest(new SshFxpWrite(file, offset, data));
	}

	/**
	 * Delete the file.
	 * @param file The file to be deleted
	 * @throws SftpException If the Remove fails
	 */
	public void remove(String file)
		throws SftpException
	{
		sendStatusRequest(new SshFxpRemove(file));
	}

	/**
	 * Make the directory.
	 * @param dir The directory name
	 * @param p_stat - the attributes to be set on the directory
	 * @throws SftpException If the Mkdir fails
	 */
	public void mkdir(String dir, SftpFileAttributes p_stat)
		throws SftpException
	{
		sendStatusRequest(new SshFxpMkdir(dir, p_stat));
	}

	/**
	 * Delete the directory.
	 * @param dir The directory to be removed
	 * @throws SftpException If the Rmdir fails
	 */
	public void rmdir(String dir)
		throws SftpException
	{
		sendStatusRequest(new SshFxpRmdir(dir));
	}

	/**
	 * Open a directory listing (i.e. get a handle for a readdir command).
	 * @param dir The directory to list
	 * @return byte[] The handle to be used by readdir
	 * @throws SftpException If the Opendir fails
	 */
	public byte[] opendir(String dir)
		throws SftpException
	{
		SshFxpOpendir request = new SshFxpOpendir(dir);
		SftpPacket response = sendRequest(request);
		assertNoError(request, response);
		if (SftpPacket.mode == 0)
		{
			if (!(response instanceof SshFxpHandle))
			{
				throw new RequestException(strings[1], request, response);
			}
		}
		return ((SshFxpHandle) (response)).getHandle();
	}

	/**
	 * Obtain a listing of files in a directory using the handle obtained from an opendir call.
	 * @param fileHandle The handle of the directory (returned by opendir)
	 * @return SftpName[] The items in the directory OR null if no more files left to list
	 * @throws SftpException If the Readdir fails
	 */
	public SftpName[] readdir(byte[] fileHandle)
		throws SftpException
	{
		int i = SftpPacket.mode;
		SshFxpReaddir request = new SshFxpReaddir(fileHandle);
		SftpPacket response = sendRequest(request);
		boolean matches = response instanceof SshFxpStatus;
		if (i == 0)
		{
			if (matches)
			{
				assertEofReached(request, response);
				return null;
			}
			matches = response instanceof SshFxpName;
		}
		if (!matches)
		{
			throw new RequestException(strings[1], request, response);
		}
		return ((SshFxpName) (response)).getNames();
	}

	/**
	 * Get the stats for a file.
	 * @param path the name of the file or directory
	 * @return SftpFileAttributes The file's stats
	 * @throws SftpException If the stat fails
	 */
	public SftpFileAttributes stat(String path)
		throws SftpException
	{
		return getStat(new SshFxpStat(path));
	}

	/**
	 * Get the stats for a file.
	 * @param path the name of the file or directory
	 * @return SftpFileAttributes The file's stats
	 * @throws SftpException If the Lstat fails
	 */
	public SftpFileAttributes lstat(String path)
		throws SftpException
	{
		return getStat(new SshFxpLstat(path));
	}

	/**
	 * Get the stats for a file that has previously been opened.
	 * @param handle the handle of the opened file
	 * @return SftpFileAttributes The file's stats
	 * @throws SftpException If the Fstat fails
	 */
	public SftpFileAttributes fstat(byte[] handle)
		throws SftpException
	{
		return getStat(new SshFxpFstat(handle));
	}

	/**
	 * General call to all the stat requests to SFTP server.
	 * @param request The packet request. Must be one of:
	 * SSHFXP_STAT, SSHFXP_LSTAT or SSHFXP_FSTAT
	 * @return SftpFileAttributes The file's stats
	 * @throws SftpException If the LstatRequest, StatRequest, FstatRequest fails
	 */
	protected SftpFileAttributes getStat(SftpPacket request)
		throws SftpException
	{
		SftpPacket response = sendRequest(request);
		assertNoError(request, response);
		if (SftpPacket.mode == 0)
		{
			if (!(response instanceof SshFxpAttrs))
			{
				throw new RequestException(strings[1], request, response);
			}
		}
		return ((SshFxpAttrs) response).getAttrs();
	}

	/**
	 * Set the desired stats on a file.
	 * @param path The file to set attributes on
	 * @param attr The attributes to set
	 * @throws SftpException If the Setstat fails
	 */
	public void setStat(String path, SftpFileAttributes attr)
		throws SftpException
	{
		sendStatusRequest(new SshFxpSetstat(path, attr));
	}

	/**
	 * Set the desired stats on a file.
	 * @param file The handle of the file (or directory) to set attributes on, as returned by open
	 * @param attr The attributes to set
	 * @throws SftpException If the Fsetstat fails
	 */
	public void setFstat(byte[] file, SftpFileAttributes attr)
		throws SftpException
	{
		sendStatusRequest(new SshFxpFsetstat(file, attr));
	}

	/**
	 * Get the real path of a file (i.e. calculate it from an SFTP path (a mixture of relative and absolute paths).
	 * @param path Path of file / directory (may be relative to current directory)
	 * @return String The real path of the file / directory
	 * @throws SftpException If Realpath fails
	 */
	public String realPath(String path)
		throws SftpException
	{
		int i = SftpPacket.mode;
		SshFxpRealpath request = new SshFxpRealpath(path);
		SftpPacket response = sendRequest(request);
		assertNoError(request, response);
		if (i == 0)
		{
			if (!(response instanceof SshFxpName))
			{
				throw new RequestException(strings[1], request, response);
			}
		}
		SftpName[] names = ((SshFxpName) response).getNames();
		if (i == 0)
		{
			if (names.length == 0)
			{
				throw new SftpException(strings[8]);
			}
		}
		return names[0].getFileName();
	}

	/**
	 * Assert that the server did not answer with a status packet.  This method is useful
	 * when specific payload is expected/required in the response.
	 * @param request - the packet sent that represents the initial request
	 * @param response - the response packet from the server
	 */
	protected void assertNoError(SftpPacket request, SftpPacket response)
		throws RequestException
	{
		if (SftpPacket.mode == 0)
		{
			if (!(response instanceof SshFxpStatus))
			{
				return;
			}
		}

		SshFxpStatus status = (SshFxpStatus) response;
		throw new RequestException(strings[0] + status.getCode(),
			request, response);
	}

	/**
	 * Assert that the server's response contained the status code that indicates the operation
	 * succeeded. Can be used to validate any request that just returns a
	 * SSHFXP_STATUS response indicating success.
	 * @param request - the packet sent that represents the initial request
	 * @param response - the response packet from the server
	 */
	protected void assertStatusOK(SftpPacket request, SftpPacket response)
		throws RequestException
	{
		if (SftpPacket.mode == 0)
		{
			if (!(response instanceof SshFxpStatus))
			{
				throw new RequestException(strings[1], request,
					response);
			}
		}

		SshFxpStatus status = (SshFxpStatus) response;

		// 0 is SSH_FX_OK
		if (status.getCode() != 0)
		{
			throw new RequestException(strings[0]
				+ status.getCode(), request, response);
		}
	}

	/**
	 * Assert the condition that the server has reached the end of the file for a request to read data.
	 * @param request - the packet sent that represents the initial request
	 * @param response - the response packet from the server
	 */
	protected void assertEofReached(SftpPacket request, SftpPacket response)
		throws RequestException
	{
		if (SftpPacket.mode == 0)
		{
			if (!(response instanceof SshFxpStatus))
			{
				throw new RequestException(strings[1], request, response);
			}
		}

		SshFxpStatus status = (SshFxpStatus) response;
		int code = status.getCode();
		// 1 is SSH_FX_EOF
		if (code != 1)
		{
			throw new RequestException(strings[0] + code,
				request, response);
		}
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toXoredChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length < 2)
		{
			chars[0] ^= 0x4c;
		}
		return chars;
	}

	// XORs each char with a five-value repeating key
	private static String fromXoredChars(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 43;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static Class sessionClientClass;
	static Class sftpConfigurationClass;
	static Class attrsPacketClass;
	static Class dataPacketClass;
	static Class handlePacketClass;
	static Class namePacketClass;
	static Class statusPacketClass;
	static Class versionPacketClass;
	private static String[] strings;
	static
	{
		String[] table = new String[17];
		subsystemName = fromXoredChars(toXoredChars(""));
		table[0] = fromXoredChars(toXoredChars(""));
		table[1] = fromXoredChars(toXoredChars(""));
		table[2] = fromXoredChars(toXoredChars(""));
		table[3] = fromXoredChars(toXoredChars(""));
		table[4] = fromXoredChars(toXoredChars(""));
		table[5] = fromXoredChars(toXoredChars(""));
		table[6] = fromXoredChars(toXoredChars(""));
		table[7] = fromXoredChars(toXoredChars(""));
		table[8] = fromXoredChars(toXoredChars(""));
		table[9] = fromXoredChars(toXoredChars(""));
		table[10] = fromXoredChars(toXoredChars(""));
		table[11] = fromXoredChars(toXoredChars(""));
		table[12] = fromXoredChars(toXoredChars(""));
		table[13] = fromXoredChars(toXoredChars(""));
		table[14] = fromXoredChars(toXoredChars(""));
		table[15] = fromXoredChars(toXoredChars(""));
		table[16] = fromXoredChars(toXoredChars(""));
		strings = table;
		constructorParamTypes = new Class[] {
			sessionClientClass == null ?
			(sessionClientClass = loadClass(fromXoredChars(toXoredChars("")))) : sessionClientClass,
			sftpConfigurationClass == null ?
			(sftpConfigurationClass = loadClass(fromXoredChars(toXoredChars("")))) : sftpConfigurationClass };
	}

}
