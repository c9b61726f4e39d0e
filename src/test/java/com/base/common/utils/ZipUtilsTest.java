/*
 * Tests ZipUtils.unzipFile on small archives built on the spot: which entries it writes under the
 * destination, the optional keyword filter, and a blank archive path.
 */
package com.base.common.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    /**
     * Each entry holds its own name as UTF-8 bytes, so every unpacked file has a known, non-empty
     * body.
     */
    private File zipOf(String... names) throws Exception {
        File file = File.createTempFile("pack", ".zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.getBytes("UTF-8"));
        }
        zip.close();
        return file;
    }

    @Test
    public void unpacksEveryEntryButThoseThatLeaveTheFolder() throws Exception {
        File dest = Files.createTempDirectory("out").toFile();
        // Of the three entries, the "../" one would land beside dest, so only two files are
        // expected in the returned list.
        List<File> files = ZipUtils.unzipFile(zipOf("a/one.txt", "../evil.txt", "two.txt").getPath(), dest.getPath());
        assertEquals(2, files.size());
        assertTrue(new File(dest, "a/one.txt").isFile());
        assertTrue(new File(dest, "two.txt").isFile());
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void aKeywordUnpacksOnlyTheEntriesThatNameIt() throws Exception {
        File dest = Files.createTempDirectory("out").toFile();
        // Only names containing "filter" are kept, which is one of the two.
        List<File> files = ZipUtils.unzipFile(zipOf("filter_a.png", "sticker_b.png").getPath(), dest.getPath(), "filter");
        assertEquals(1, files.size());
        assertTrue(new File(dest, "filter_a.png").isFile());
        assertFalse(new File(dest, "sticker_b.png").exists());
    }

    @Test
    public void aBlankPathGivesNull() throws Exception {
        // A path of a single space counts as blank and yields null rather than an exception.
        assertNull(ZipUtils.unzipFile(" ", "/tmp"));
    }
}
