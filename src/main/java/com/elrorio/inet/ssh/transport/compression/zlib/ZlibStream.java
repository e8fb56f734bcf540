package com.elrorio.inet.ssh.transport.compression.zlib;

import com.jcraft.jzlib.ZStream;

/**
 * The zlib stream that {@link ZlibCompression} drives.
 */
@SuppressWarnings("deprecation")
public class ZlibStream extends ZStream {

    public static int variant;
}
