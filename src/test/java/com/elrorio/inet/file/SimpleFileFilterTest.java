package com.elrorio.inet.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class SimpleFileFilterTest {

    private static JFile named(String name) {
        return (JFile) Proxy.newProxyInstance(JFile.class.getClassLoader(), new Class[] {JFile.class},
                (proxy, method, args) -> name);
    }

    private static boolean accepts(String pattern, String name) {
        return new SimpleFileFilter(pattern).accept(named(name));
    }

    @Test
    public void matchesWildcards() {
        assertTrue(accepts("*.txt", "a.txt"));
        assertTrue(accepts("*.txt", ".txt"));
        assertFalse(accepts("*.txt", "a.txt.bak"));
        assertTrue(accepts("a*b*c", "aXbYbZc"));
        assertFalse(accepts("a*b*c", "aXbYc.d"));
        assertTrue(accepts("?b?", "abc"));
        assertFalse(accepts("?b?", "bc"));
        assertFalse(accepts("abc", "abcd"));
    }
}
