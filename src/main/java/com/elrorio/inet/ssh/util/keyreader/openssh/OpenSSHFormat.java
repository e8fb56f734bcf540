package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherMap;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecord;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairRecordFormat.KeyPairFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;

public class OpenSSHFormat extends KeyPairRecordFormat {

    private static OpenSSHFormat sInstance = null;

    private static final String name = decodeString(prepareChars("")).intern(); // name of format

    // the start and end markers for the beginning and ending lines
    private static final String beginMarker = decodeString(prepareChars("")).intern();
    private static final String endingLinePrefix = 
        decodeString(prepareChars(""));
    private static final String endMarker = 
        decodeString(prepareChars(""));

    // the key of the header that contains the cipher information
    private static final String cipherInfoHeader =
        decodeString(prepareChars("")).intern();

    private static final String endMarkerKeyword = decodeString(prepareChars("")).intern();

    public static boolean flag;

    static {
        KeyPairRecordFormat keyPairRecordFormat = OpenSSHFormat.getInstance();
        keyPairRecordFormat.registerKeyPairFormat(RSAFormat.getInstance());
        keyPairRecordFormat.registerKeyPairFormat(DSAFormat.getInstance());
        CipherMap.getInstance().putCipher(decodeString(prepareChars("")), decodeString(prepareChars("")));                          
    }



    public synchronized static OpenSSHFormat getInstance() {
        if (sInstance == null)
            sInstance = new OpenSSHFormat();

        return sInstance;
    }


    private OpenSSHFormat() {
    }


    /**
     * Get the name of the format.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns whether the line is a beginning line for this format. It does not
     * necessarily have to match exactly .. it just has to be able to be parsed.
     *
     * @param line The line to check.
     * @return <code>true</code> if the line is a beginning line and that the
     * format parser is capable of understanding it.
     */
    public boolean isMyBeginningLine(String line) {
        return (findMapperFor(parseAlgorithmName(line)) != null);
    }

    /**
     * Return the ending line for this format given the beginning line.
     *
     * @param line The begin-line.
     * @return Its associated end-line, or an empty string if the algorithm is unknown.
     */
    public String getEndingLineFor(String line){
        KeyPairFormat mapper = findMapperFor(parseAlgorithmName(line));
        String endingLine = "";

        if(mapper != null) {
            endingLine = 
                new StringBuffer().append(endingLinePrefix).append(mapper.getAlgorithm()).append(endMarker).toString();
        }

        return endingLine;
    }


    public KeyPairRecord format(String[] keyFileData, String passphrase) throws IOException, FormatException {
        try {
            KeyPairFormat mapper = findMapperFor(parseAlgorithmName(keyFileData[0]));
            ArrayList fileLines = new ArrayList(Arrays.asList(keyFileData));
            removeBoundLines(fileLines);
           
            HashMap props = extractComments(fileLines);
            byte[] data = extractPayload(fileLines);

            // without cipher information the payload is read unencrypted.
            Cipher cipher = createCipher((String)props.get(cipherInfoHeader), passphrase);
            byte[] dePaddedData = cipher.doFinal(data);

            KeyPair keyPair = mapper.format(dePaddedData);

            return new KeyPairRecord(props, keyPair);
        }
        catch(IllegalBlockSizeException ibse) {
            throw new FormatException(ibse.getMessage());
        }
        catch(BadPaddingException bpe) {
            throw new FormatException(bpe.getMessage());
        }
    }


    /**
     * Unsupported.
     * @param keyPairRecord The KeyPairRecord to be formatted.
     * @param passphrase The passphrase to be used to encrypt the keypair.
     * @return The raw data to be written.
     * @throws FormatException
     * @throws UnsupportedOperationException
     */
    public String[] format(KeyPairRecord keyPairRecord, String passphrase) throws FormatException {
        throw new UnsupportedOperationException();
    }

    /**
     * Find the name of the algorithm as specified in the OpenSSH header. 
     * @param firstLine The beginning line.
     * @return The algorithm name, or an empty string if the markers are missing.
     */
    private String parseAlgorithmName(String firstLine) {
        int bIndex = firstLine.indexOf(beginMarker);
        int eIndex = firstLine.indexOf(endMarker);
        String algorithm = "";

        if( (bIndex != -1) && (eIndex != -1) ) {
            algorithm = firstLine.substring(bIndex + beginMarker.length(), eIndex).trim();
        }

        return algorithm;
    }

    /**
     * Create the cipher. Info may be null or empty in which case the unencrypted
     * form is used. The format is as follows:
     * <CipherName>,<IV(HEX)>
     */
    private Cipher createCipher(String rawCipherInfo, String passphrase) throws FormatException {
        Cipher cipher;

        if( (rawCipherInfo == null) ||
             (rawCipherInfo.length() == 0) ) {
            cipher = new NullCipher();
        }
        else {
            int commaIndex = rawCipherInfo.indexOf(',');
            String name = rawCipherInfo.substring(0, commaIndex);
            String hexIV = rawCipherInfo.substring(commaIndex + 1);

            try {
                CipherMap cMap = CipherMap.getInstance();
                cipher = Cipher.getInstance(cMap.getInitStringFor(name));

                String algName = cMap.getAlgorithmNameFor(name);
                int keySize = cMap.getKeySizeFor(name);
                byte[] iv = hexToBytes(hexIV);
                OpenSSHKeyCreator keyCreator = new OpenSSHKeyCreator(algName, keySize, passphrase, iv);
                Key key = keyCreator.createKey();

                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            }
            catch(Exception e) {
                throw new FormatException(e.getMessage());
            }
        }

        return cipher;
    }


    private byte[] hexToBytes(String value) {
        byte[] bytes = new byte[value.length()/2];

        for(int i = 0; i < value.length(); i+=2) {
            String hexStr = value.substring(i, i+2);
            bytes[i/2] = (byte)Integer.parseInt(hexStr, 16);
        }

        return bytes;
    }

    private static char[] prepareChars(String data) {
        char[] chars = data.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x07;
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        for(int i = 0, n= data.length; i < n; i++) {
            char c = data[i];
            switch(i%5) {
                case 0: c ^= 0x7b; break;
                case 1: c ^= 0x79; break;
                case 2: c ^= 0x26; break;
                case 3: c ^= 0x78; break;
                default: c ^= 0x07;
            }
            data[i] = c;
        }
        return new String(data).intern();
    }

    public static class ByteArrayReader {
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

        public ByteArrayReader(byte[] data) {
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

    public static class ByteArrayWriter {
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

    /**
     * An OpenSSH-specific key creator that derives the key from the passphrase and the iv.
     */
    public static class OpenSSHKeyCreator extends KeyCreator {

        private static final String digestAlgorithm;
        private final byte [] iv;

        // decoded once at class load
        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 5) {
                    case 0: chars[i] ^= 22; break;
                    case 1: chars[i] ^= 68; break;
                    case 2: chars[i] ^= 18; break;
                    case 3: chars[i] ^= 34; break;
                    default: chars[i] ^= 8;
                }
            }
            digestAlgorithm = new String(chars).intern();
        }

        public OpenSSHKeyCreator(String algorithm, 
                                 int keySize,
                                 String passphrase, 
                                 byte[] iv) {
            super(digestAlgorithm, algorithm, keySize, passphrase);
            this.iv = iv;
        }

        public Key createKey() {
            byte[] key = new byte[hashSize]; // this is the buffer to hold the key
            int digestLength = digest.getDigestLength();

            digest.reset();

            for (int i = 0; i <= key.length - digestLength; i += digestLength) {
                digest.update(passPhrase);
                digest.update(iv); // the iv is used as the salt
                byte[] digestBytes = digest.digest();
                System.arraycopy(digestBytes, 0, key, i, digestBytes.length);
                digest.update(digestBytes, 0, digestBytes.length);
            }

            return createKey(key);
        }
    }
}
