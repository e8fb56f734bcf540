/*
 * Parses key files with SSHComFormat and checks each key pair two ways: its public values against
 * an OpenSSH public key line, and a signature made with the private key that the public key
 * verifies. A payload with an unexpected leading magic number must be refused with
 * FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecord;

import org.junit.Test;

/**
 * Reads key files that puttygen wrote (<code>-O private-sshcom</code>, no
 * passphrase), and checks them against the public keys it wrote beside them
 * (<code>-O public-openssh</code>).
 */
public class SSHComFormatTest {

    private static String read(String name) throws IOException {
        // Names resolve next to this class among the test resources.
        try (InputStream in = SSHComFormatTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    // The RFC 4253 public key blob of an OpenSSH public key line
    private static InputStream publicKeyBlob(String name) throws IOException {
        // An OpenSSH public key line is the type, the base64 blob and the comment, separated by
        // spaces.
        String blob = read(name).split(" ")[1];
        InputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(blob));
        // Skips the key type string so the next reads are the key's numbers.
        SshString.readStringFrom(in);
        return in;
    }

    private static KeyPair readKeyPair(String name) throws Exception {
        // Lines are split on newlines and the passphrase is empty, matching the unencrypted files.
        KeyPairRecord record = SSHComFormat.getInstance().format(read(name).split("\n"), "");
        // The Comment header keeps its surrounding quotes.
        assertEquals("\"test\"", record.getComment("Comment"));
        return record.getKeyPair();
    }

    private static void assertSignsAndVerifies(KeyPair keyPair, String algorithm) throws Exception {
        byte[] data = "data to sign".getBytes(StandardCharsets.US_ASCII);
        Signature signer = Signature.getInstance(algorithm);
        signer.initSign(keyPair.getPrivate());
        signer.update(data);
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(keyPair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signer.sign()));
    }

    @Test
    public void readsAnRsaKeyFile() throws Exception {
        KeyPair keyPair = readKeyPair("rsa.ssh2");
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        InputStream expected = publicKeyBlob("rsa.pub");
        // An ssh-rsa blob holds e before n.
        assertEquals(SshMpint.readBigIntegerFrom(expected), publicKey.getPublicExponent());
        assertEquals(SshMpint.readBigIntegerFrom(expected), publicKey.getModulus());
        // Signing and verifying shows the private key belongs to the public key.
        assertSignsAndVerifies(keyPair, "SHA256withRSA");
    }

    @Test
    public void readsADsaKeyFile() throws Exception {
        KeyPair keyPair = readKeyPair("dsa.ssh2");
        DSAPublicKey publicKey = (DSAPublicKey) keyPair.getPublic();
        InputStream expected = publicKeyBlob("dsa.pub");
        // An ssh-dss blob holds p, q, g and y in that order.
        assertEquals(SshMpint.readBigIntegerFrom(expected), publicKey.getParams().getP());
        assertEquals(SshMpint.readBigIntegerFrom(expected), publicKey.getParams().getQ());
        assertEquals(SshMpint.readBigIntegerFrom(expected), publicKey.getParams().getG());
        assertEquals(SshMpint.readBigIntegerFrom(expected), publicKey.getY());
        assertSignsAndVerifies(keyPair, "SHA1withDSA");
    }

    @Test(expected = FormatException.class)
    public void refusesAPayloadWithTheWrongMagicNumber() throws Exception {
        // Four bytes of a magic number the format refuses, followed by four zero bytes.
        byte[] wrongMagic = {0x3f, 0x6f, (byte) 0xf9, (byte) 0xea, 0, 0, 0, 0};
        String payload = Base64.getEncoder().encodeToString(wrongMagic);
        // One base64 line between the BEGIN and END lines.
        SSHComFormat.getInstance().format(new String[] {
            "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----", payload, "---- END SSH2 ENCRYPTED PRIVATE KEY ----"
        }, "");
    }
}
