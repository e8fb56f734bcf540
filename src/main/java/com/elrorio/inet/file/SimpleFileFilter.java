package com.elrorio.inet.file;

import com.elrorio.util.Checks;
import com.elrorio.util.DirectoryFilter;

/**
 * Chooses the files whose name matches a pattern, in which <code>*</code>
 * stands for any run of characters and <code>?</code> for any one character,
 * as in {@link DirectoryFilter}.
 */
public class SimpleFileFilter implements JFileFilter {

    private final String pattern;

    public SimpleFileFilter(String pattern) {
        Checks.notNull(pattern);
        this.pattern = pattern;
    }

    public boolean accept(JFile file) {
        Checks.notNull(file);
        return DirectoryFilter.matches(pattern, file.getFilename());
    }
}
