/*
 * Checks ZipUtils and ZipFileHandler against java.util.zip: a folder with a nested file is zipped
 * and its entry names are read back with ZipFile. The handler then reads entries as bytes and as
 * text, returns null for unknown names, and extracts everything while driving a progress bar.
 * Last, a zip is built from a single file path and read back.
 */
package de.valdafen.izc.tools.IOtools;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ZipTest {

    @TempDir
    Path dir;

    @Test
    void zipsAFolderReadsEntriesAndExtractsThemAll() throws Exception {
        // 250000 zero bytes with a 7 in the last place, so a read that stops short of the end
        // fails the comparison.
        byte[] big = new byte[250000];
        big[249999] = 7;
        Files.createDirectories(dir.resolve("src/sub"));
        Files.writeString(dir.resolve("src/a.txt"), "alpha");
        Files.write(dir.resolve("src/sub/big.bin"), big);
        String zip = dir.resolve("out.zip").toString();
        // The constructor alone writes the zip; entry names are relative to src and use forward
        // slashes, as the sorted list below shows.
        new ZipUtils(zip, dir.resolve("src").toString());
        try (ZipFile z = new ZipFile(zip)) {
            List<String> names = Collections.list(z.entries()).stream().map(ZipEntry::getName).sorted().toList();
            assertEquals(List.of("a.txt", "sub/big.bin"), names);
        }

        ZipFileHandler handler = new ZipFileHandler(zip);
        assertEquals("alpha", handler.getStringEntry("a.txt"));
        assertArrayEquals(big, handler.getEntry("sub/big.bin"));
        assertNull(handler.getEntry("missing.txt"));
        assertNull(handler.getStringEntry("missing.txt"));
        JProgressBar bar = new JProgressBar();
        handler.extractAllToDiskWithMonitoringProgressbar(dir.resolve("x").toString(), bar);
        // the output folder and the entry name are joined with a backslash
        assertEquals("alpha", Files.readString(dir.resolve("x\\a.txt")));
        assertArrayEquals(big, Files.readAllBytes(dir.resolve("x\\sub").resolve("big.bin")));
        // After all entries are extracted the bar stands at 1000.
        assertEquals(1000, bar.getValue());
        handler.unload();

        String made = dir.resolve("made.zip").toString();
        String file = dir.resolve("src/a.txt").toString();
        new ZipFileHandler(made).CreateZipFile(new String[]{file}, null);
        // The entry is named by the full path that was passed in, not by the bare file name.
        assertEquals("alpha", new ZipFileHandler(made).getStringEntry(file));
    }
}
