/*
 * Base of the transport messages: each one carries a type number and an id and can write its type
 * to a stream or an SshWriter. readFrom finds a static method on the requested class by reflection
 * and calls it with the input. The method name and parameter type used for that lookup are
 * resolved once, when the class initializes. parityFlag is shared state that MessageWriter reads
 * and flips.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Message {

    private static final String readMethodName;
    private static final Class[] readParamTypes;

    static {
        // Both reflection inputs come from running a literal through toXorChars and then
        // decodeString.
        readMethodName = decodeString(toXorChars(""));
        // cachedClass is filled on first use and then reused; loadClass turns a missing class into
        // a NoClassDefFoundError, which fails class initialization.
        readParamTypes = new Class[] { Message.cachedClass == null
                ? (Message.cachedClass = loadClass(decodeString(toXorChars(""))))
                : Message.cachedClass };
    }

    protected final int type;
    protected long id = 0;

    public static Message readFrom(InputStream in, Class messageClass) throws TransportException {
        try {
            Method method = messageClass.getMethod(readMethodName, readParamTypes);
            // The null receiver means the method found must be static; its return value is cast to
            // Message.
            return (Message)method.invoke(null, in);
        } catch(InvocationTargetException e) {
            // The reflected method's own exception is unwrapped so callers see the real failure; a
            // target that is not an Exception stays inside the InvocationTargetException.
            Throwable t = e.getTargetException();
            throw new TransportException(t instanceof Exception ? (Exception)t : e);
        } catch(Exception e) {
            throw new TransportException(e);
        }
	}

    public static Message readFrom(SshReader in, Class messageClass) throws TransportException {
        try {
            Method method = messageClass.getMethod(readMethodName, readParamTypes);
            return (Message)method.invoke(null, in);
        } catch(InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw new TransportException(t instanceof Exception ? (Exception)t : e);
        } catch(Exception e) {
            throw new TransportException(e);
        }
    }
    
    protected Message(int type) {
		this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes only the type; no message body is written here.
     */
    public void writeTo(OutputStream out) throws IOException {
        Checks.notNull(out);
	    SshByte.writeIntTo(type, out);
    }

    public void writeTo(SshWriter out) throws IOException {
        Checks.notNull(out);
        out.writeByte(type);
    }

    static Class cachedClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Shared with MessageWriter, which reads it when choosing padding and flips it after each
     * packet while Checks.enabled is set.
     */
    public static boolean parityFlag;

    private static char[] toXorChars(String plain) {
        char[] data = plain.toCharArray();
        if (data.length < 2) {
            data[0] ^= 'y';
        }
        return data;
    }

    /**
     * XORs each character in place with one of five keys picked by position modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] data) {
        int k;
        for (int i = 0; (k = data.length) > i; i++) {
            char c = data[i];
            switch (i % 5) {
                case 0: {
                    c ^= 29;
                    break;
                }
                case 1: {
                    c ^= 'q';
                    break;
                }
                case 2: {
                    c ^= 83;
                    break;
                }
                case 3: {
                    c ^= 1;
                    break;
                }
                default: {
                    c ^= 'y';
                    break;
                }
            }
            data[i] = c;
        }
        return new String(data).intern();
    }
    
}
