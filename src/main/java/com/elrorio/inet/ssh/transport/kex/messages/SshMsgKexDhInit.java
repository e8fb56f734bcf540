/*
 * Models the key-exchange message with type code 30, whose body is a single multiple-precision
 * integer e. readFrom expects the stream to be positioned at that mpint and wraps it. writeTo
 * emits the base Message output and then the same mpint, so a body written this way reads back
 * unchanged.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit
	extends Message {

	private static String label; static {char chars[] = "".toCharArray();for(int i = 0, n = (chars).length; i < n; i++)switch(i % 5){case 0:chars[i] ^= 24;break;case 1:chars[i] ^= 55;break;case 2:chars[i] ^= 25;break;case 3:chars[i] ^= 53;break;default:chars[i] ^= 34;}label = new String(chars).intern();}

	public static final int TYPE = 30;

	public static SshMsgKexDhInit readFrom(InputStream input)
		throws IOException {

		Checks.notNull(input);

		BigInteger value = SshMpint.readBigIntegerFrom(input);
		return new SshMsgKexDhInit(value);
	}

	private final BigInteger exponent;

	public SshMsgKexDhInit(BigInteger value) {
		super(TYPE);

		// A null e is rejected here, so getE and writeTo never see null.
		Checks.notNull(value);

		exponent = value;
	}

	public BigInteger getE() {
		return exponent;
	}

	public void writeTo(OutputStream output)
		throws IOException {

		super.writeTo(output);

		SshMpint.writeBigIntegerTo(exponent, output);
	}

	public String toString() {
		return new StringBuffer().append(label).append(exponent).toString();
	}
	
}
