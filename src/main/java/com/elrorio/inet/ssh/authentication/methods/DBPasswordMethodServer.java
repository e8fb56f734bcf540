/*
 * Server side of a password method that checks credentials by opening a JDBC connection.
 * authenticate confirms that the request names this method and reads the password from the
 * request's method-specific bytes. It then passes the user and password to DriverManager together
 * with the shared database URL. A connection that opens means success and is closed at once; any
 * failure becomes an AuthenticationException. The URL is one static value for all instances, read
 * and written under the class lock.
 */
package com.elrorio.inet.ssh.authentication.methods;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationServer;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Tries  to connect using <code>DriverManager</code> and passed <code>userName</code>
 * and <code>password</code>.
 *
 */
public class DBPasswordMethodServer extends MethodServer {

    /**
     * Compared with the method named in each request; built at class initialization by decodeChars
     * followed by decode.
     */
    public static final String NAME = decode(decodeChars(""));

    private static String databaseUrl = decode(decodeChars(""));

    private static String errorPrefix = decode(decodeChars(""));


    public DBPasswordMethodServer(AuthenticationServer server) {
        super(NAME, server);
    }


    public DBPasswordMethodServer(AuthenticationServer server, String banner) {
        super(NAME, server, banner);
    }


    public static synchronized String getDatabaseURL() {
        return databaseUrl;
    }


    /**
     * Static and synchronized on the class, so a new URL set by any thread is seen by every
     * instance on its next authenticate call.
     */
    public static synchronized void setDataBaseURL(String databaseUrl) {
        DBPasswordMethodServer.databaseUrl = databaseUrl;
    }


    public void authenticate(SshMsgUserauthRequest request) throws AuthenticationException {
        Checks.notNull(request);
        // A request for any other method is rejected with errorPrefix followed by the requested
        // method name.
        Checks.isTrue(request.getMethod().equals(NAME), errorPrefix + request.getMethod());

        String userName = request.getUser();
        String password = readPassword(request);

        try {
			// The connection serves only as a credential check and is never used for queries.
			Connection dbConnection = DriverManager.getConnection(getDatabaseURL(), userName, password);

			dbConnection.close();
		} catch (Exception e) {
			// Every exception, including a missing driver or a bad URL, is reported as an
			// authentication failure.
			throw new AuthenticationException(e);
		}
    }


    private String readPassword(SshMsgUserauthRequest request) throws AuthenticationException {
    	// The data holds a boolean and then the password string; the boolean is read only to step
    	// past it.
    	ByteArrayInputStream bais = new ByteArrayInputStream(request.getSpecificData());
    	try {
			SshBoolean.readBooleanFrom(bais);	// not used
			return SshString.readStringFrom(bais);
		} catch (IOException e) {
			throw new AuthenticationException(e);
		}
    }

    private static char[] decodeChars(String s) {
    	char[] holder = s.toCharArray();
    	// A one-char array has its char XORed with 101 before decode runs; arrays of two or more
    	// chars are returned unchanged.
    	if (holder.length < 2) {
    	    holder[0] = (char) (holder[0]^101);
    	}

        return holder;
    }


    private static String decode(char[] holder) {
        // Each char is XORed in place with a key picked by its index mod 5, so index 7 uses the
        // case-2 key. The result is interned.
        for(int i = 0, l = holder.length; i < l; i++) {
            switch(i % 5) {
                case 0:
                    holder[i] = (char) (holder[i]^84);
                    break;
                case 1:
                    holder[i] = (char) (holder[i]^51);
                    break;
                case 2:
                    holder[i] = (char) (holder[i]^93);
                    break;
                case 3:
                    holder[i] = (char) (holder[i]^25);
                    break;
                case 4:
                    holder[i] = (char) (holder[i]^101);
                    break;
            }
        }

        return new String(holder).intern();
    }
}
