/*
 * Checks DirectoryFilter listings over a temporary folder that holds three files and one folder
 * named like a text file; the names helper turns each listing into a list of names so it can be
 * compared with an expected list.
 */
package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryFilterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Casts each raw element to File, so the listing must yield only File objects; names keep the
     * order of the enumeration.
     */
    private List<String> names(Enumeration listing) {
        List<String> names = new ArrayList<String>();
        while (listing.hasMoreElements()) {
            names.add(((File) listing.nextElement()).getName());
        }
        return names;
    }

    @Test
    public void listsMatchingFilesAndFoldersOnlyWhenAsked() throws Exception {
        folder.newFile("a.txt");
        folder.newFile("b.txt");
        folder.newFile("ab.log");
        // With "*.txt" and the fourth argument false, this folder is expected to be left out; the
        // last assertion sets that argument true and expects it listed.
        folder.newFolder("c.txt");
        String dir = folder.getRoot().getPath();

        assertEquals(List.of("a.txt", "b.txt"), names(new DirectoryFilter(dir, "*.txt", false, false, false)));
        // Only ab.log is expected, because ? matches exactly one character and a.txt has none
        // between a and the dot.
        assertEquals(List.of("ab.log"), names(new DirectoryFilter(dir, "a?.*", false, false, false)));
        assertEquals(List.of("a.txt", "ab.log", "b.txt", "c.txt"), names(new DirectoryFilter(dir, "", false, true, false)));
    }
}
