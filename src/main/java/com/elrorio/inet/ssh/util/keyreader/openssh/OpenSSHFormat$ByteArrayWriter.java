package com.elrorio.inet.ssh.util.keyreader.openssh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OpenSSHFormat$ByteArrayWriter {
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    public void writeByte(int value) {
        stream.write(value);
    }


    public void writeData(byte[] data) throws IOException {
        writeLength(data.length);
        stream.write(data);
    }

    public void writeLength(int length) {
        
    }
}
