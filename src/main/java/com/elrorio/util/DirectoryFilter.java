package com.elrorio.util;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the files of a local folder whose names match a wildcard pattern,
 * in name order. In the pattern <code>*</code> stands for any run of characters
 * and <code>?</code> for one character; an empty pattern matches every name.
 * Folders are listed only when asked for.
 */
public class DirectoryFilter implements Enumeration {

    private final File[] files;
    private int next;

    /**
     * @param dir
     *            the path of the folder to list.
     * @param wildcard
     *            the pattern the names must match.
     * @param firstOption
     *            no caller sets it; only <code>false</code> is supported.
     * @param directories
     *            whether folders are listed too.
     * @param thirdOption
     *            no caller sets it; only <code>false</code> is supported.
     */
    public DirectoryFilter(String dir, String wildcard, boolean firstOption, boolean directories,
            boolean thirdOption) {
        Checks.notNull(dir);
        Checks.notNull(wildcard);
        File[] all = new File(dir).listFiles();
        if (all == null) {
            all = new File[0];
        }
        Arrays.sort(all);
        File[] matched = new File[all.length];
        int count = 0;
        for (int i = 0; i < all.length; i++) {
            if ((directories || !all[i].isDirectory())
                    && (wildcard.length() == 0 || matches(wildcard, all[i].getName()))) {
                matched[count++] = all[i];
            }
        }
        files = Arrays.copyOf(matched, count);
    }

    public boolean hasMoreElements() {
        return next < files.length;
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return files[next++];
    }

    /**
     * Tells whether <code>name</code> matches the wildcard <code>pattern</code>
     * as a whole.
     */
    public static boolean matches(String pattern, String name) {
        return matches(pattern, 0, name, 0);
    }

    private static boolean matches(String pattern, int p, String name, int n) {
        if (p == pattern.length()) {
            return n == name.length();
        }
        char c = pattern.charAt(p);
        if (c == '*') {
            for (int i = n; i <= name.length(); i++) {
                if (matches(pattern, p + 1, name, i)) {
                    return true;
                }
            }
            return false;
        }
        return n < name.length() && (c == '?' || c == name.charAt(n)) && matches(pattern, p + 1, name, n + 1);
    }
}
