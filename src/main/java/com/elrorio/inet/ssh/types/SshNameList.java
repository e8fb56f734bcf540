package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * An SshNameList is an immutable object which represents an array of names.
 * Methods exist for reading and writing SSH name-list data directly
 * from input and output streams.
 */
public final class SshNameList implements Comparable {

    private static final String separator = "";
    private final byte[] rawData;
    private String[] names;

    private static String errorMessage;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }
    
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T)x;
    }

    /**
     * Helper method which reads an SSH name-list from the input stream specified
     * and returns a string array containing the names which are tokenized by
     * the separator.
     * 
     * @param in
     *            an input stream.
     * @return An array containing internal names
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static String[] readNamesFrom(InputStream in) throws IOException {
        String nameList = SshString.readStringFrom(in);
        StringTokenizer tokenizer = new StringTokenizer(nameList, separator);
        String[] names = new String[tokenizer.countTokens()];
        for (int i = 0; i < names.length; i++)
            names[i] = tokenizer.nextToken();
        return names;
    }

    /**
     * Reads an SshNameList from the input stream specified.
     * 
     * @param in
     *            an input stream.
     * @return the SshNameList read from the stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>in</code> is <code>null</code>.
     */
    public static SshNameList readFrom(InputStream in) throws IOException {
        byte[] rawData = SshString.readByteArrayFrom(in);
        StringTokenizer tokenizer = new StringTokenizer(new String(rawData), separator);
        String[] names = new String[tokenizer.countTokens()];
        for (int i = 0; i < names.length; i++)
            names[i] = tokenizer.nextToken();
        return new SshNameList(names, rawData);
    }

    /**
     * Helper method which writes an array of string to the specified output
     * stream.
     * 
     * @param names
     *            an array containing names
     * @param out
     *            an output stream
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>names</code> or <code>out</code> is
     *             <code>null</code>.
     */
    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        Assert.notNull(names);
        Assert.notNull(out);
        SshString.writeStringTo(new SshNameList(names).toString(), out);
    }

    /**
     * Creates an SshNameList object from the array of strings specified.
     * Separators will be added automatically.
     * 
     * @param names
     *            an array containing SSH names
     */
    public SshNameList(String[] names) {
        this(names, null);
    }

    private SshNameList(String[] names, byte[] rawData) {
        Assert.notNull(names);
        this.rawData = rawData;
        this.names = names;
    }

    /**
     * Returns a string array containing the names which are represented by this
     * SshNameList object.
     * 
     * @return array of names
     */
    public String[] getNames() {
        try {
            return names.clone();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    /**
     * Produces a string representation of this object. Internal names are
     * separated by the separator.
     * 
     * @return the string representation.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            buffer.append(names[i]);
            if (i < names.length - 1)
                buffer.append(separator);
        }

        return buffer.toString();
    }

    /**
     * Tests two SshNameList objects for equality.
     * 
     * @param obj
     *            another object which is being tested.
     * @return <code>true</code> if the passed in object is an SshNameList with
     *         the same value; otherwise <code>false</code> is returned.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SshNameList))
            return false;
        SshNameList other = (SshNameList) obj;
        return Arrays.equals(this.names, other.names);
    }

    /**
     * Returns a hash code for this object.
     * 
     * @return a hash code value for this object.
     */
    public int hashCode() {
        int hash = 0;
        int prime = 39;
        for (int i = 0; i < this.names.length; i++) {
            hash = prime * hash + this.names[i].hashCode();
        }
        return hash;
    }

    /**
     * Compares two objects of type SshNameList.
     * 
     * @param anotherNameList
     * @return 0 if they are equal, # < 0 if this NameList appears first and # >
     *         0 if this NameList appears second.
     * @throws ClassCastException
     *             if anotherNameList is not an SshNameList.
     */
    public int compareTo(Object anotherNameList) {
        return toString().compareTo(((SshNameList) anotherNameList).toString());
    }

    /**
     * Writes this <code>SshNameList</code> to the specified output stream.
     * 
     * @param out
     *            an output stream.
     * @throws IOException
     *             indicates a network problem.
     * @throws NullPointerException
     *             if <code>out</code> is <code>null</code>.
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        if (rawData != null)
            SshString.writeByteArrayTo(rawData, out);
        else
            writeNamesTo(names, out);
    }

    /**
     * Compares lists for common names. The first common name found is returned.
     * The first common name could correspond to names appearing in either list
     * depending on the order of the lists.
     * 
     * @param serverNames
     *            another list of names
     * @return a common name
     * @throws NoSuchElementException
     *             if there are not common names
     */
    public String getFirstCommonNameFrom(SshNameList serverNames) {
        List serverList = Arrays.asList(serverNames.names);
        for (int i = 0; i < names.length; i++)
            if (serverList.contains(names[i]))
                return names[i];
        throw new NoSuchElementException(errorMessage);
    }

    
}
