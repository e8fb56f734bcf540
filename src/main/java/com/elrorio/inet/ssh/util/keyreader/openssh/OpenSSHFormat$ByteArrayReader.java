package com.elrorio.inet.ssh.util.keyreader.openssh;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class OpenSSHFormat$ByteArrayReader {
    private static String errorMessage; // message
    private final DataInputStream in;

    // decoded once at class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 88; break;
                case 1: chars[i] ^= 105; break;
                case 2: chars[i] ^= 120; break;
                case 3: chars[i] ^= 48; break;
                default: chars[i] ^= 9;
            }
        }
        errorMessage = new String(chars).intern();
    }

    public OpenSSHFormat$ByteArrayReader(byte[] data) {
        in = new DataInputStream(new ByteArrayInputStream(data));
    }


    /**
     * Read the next byte from the buffer as an unsigned int.
     *
     * @return The int value.
     */
    public int readByte() throws IOException {
        return (in.readByte() & 0xFF);
    }

    /**
     * Read the next data item from the buffer. It is prefixed by the data's length.
     *
     * @return The byte array containing the data.
     */
    public byte[] readData() throws IOException {
        int dataLen = readLength();

        try {
            byte [] data = new byte[dataLen];
            in.read(data);
            
            return data;
        }
        catch(NegativeArraySizeException t) {
            throw new IOException(errorMessage);
        }
        catch(OutOfMemoryError t) {
            throw new IOException(errorMessage);
        }
    }

    public int readLength() throws IOException {
        int dataLen = readByte();

        if ((dataLen & 0x80) != 0) {
            int n = dataLen % 128;
            dataLen = 0;
            
            while (n > 0) {
                n--;
                dataLen = ((dataLen << 8) | readByte());
            }
        }
        
        return dataLen;
    }
}
