/*
 * Covers five IO helpers. IniIface holds entries until flush. LogStream stamps each line and
 * echoes it plainly to a second stream. StreamStore copies an input stream into a file after
 * start. SimplifiedFile reads and writes at byte offsets, and FileTK reads, writes and walks
 * folders. The StreamStore test polls the file for up to five seconds before comparing, because
 * the copy may still be running when start returns.
 */
package de.valdafen.izc.tools.IOtools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileIOTest {

    @TempDir
    Path dir;

    @Test
    void iniEntriesReachTheFileOnFlush() {
        String path = dir.resolve("settings.ini").toString();
        IniIface ini = new IniIface(path);
        ini.writeEntry("main", "lang", "de");
        // An entry that is not in the file reads as the string "null", not as a Java null.
        assertEquals("null", new IniIface(path).readEntry("main", "lang"), "nothing is written before flush");
        ini.flush();
        assertEquals("de", new IniIface(path).readEntry("main", "lang"));
    }

    @Test
    void logStreamStampsLinesAndMirrorsThemPlain() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        ByteArrayOutputStream mirror = new ByteArrayOutputStream();
        LogStream out = new LogStream(log, true, new PrintStream(mirror, true));
        out.println("hallo");
        out.println(42);
        // Each logged line starts with a bracketed stamp whose content is not checked, followed by
        // the text and a line break. The mirror gets the same lines without the stamp.
        assertTrue(log.toString().matches("(?s)\\[[^\\]]+\\]hallo\\R\\[[^\\]]+\\]42\\R"), log.toString());
        assertEquals("hallo" + System.lineSeparator() + "42" + System.lineSeparator(), mirror.toString());
    }

    @Test
    void streamStoreWritesTheStreamToAFile() throws Exception {
        File target = dir.resolve("store.txt").toFile();
        new StreamStore(new ByteArrayInputStream("eins\nzwei\n".getBytes()), "out", target.getPath()).start();
        long end = System.currentTimeMillis() + 5000;
        // The "\n" endings of the input come out as the platform line separator.
        String lines = "eins" + System.lineSeparator() + "zwei" + System.lineSeparator();
        while (!(target.exists() && Files.readString(target.toPath()).equals(lines)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(lines, Files.readString(target.toPath()), "the lines keep their ends");
    }

    @Test
    void simplifiedFileReadsAndWritesAtOffsets() throws Exception {
        String path = dir.resolve("data.txt").toString();
        SimplifiedFile file = new SimplifiedFile(path, false);
        assertTrue(file.writeAtEnd("abc\n"));
        assertTrue(file.writeAtEnd("def\n"));
        // Offset 1 overwrites the b in place, so the size stays at two lines of four bytes each,
        // 8.
        assertTrue(file.writeAtOffset(1, "X"));
        assertEquals(8, file.getSize());
        file.resetFilePointer();
        assertEquals("aXc", file.loadnextLine());
        assertEquals("def", file.loadnextLine());
        // The five bytes a, X, c, newline and d each appear as hex followed by a bar, and the
        // newline's single digit is padded with a space.
        assertEquals("61|58|63| a|64|", file.loadSpecificArea(0, 5));
        file.clearFile();
        assertEquals(0, file.getSize());
        file.close();

        SimplifiedFile readOnly = new SimplifiedFile(path, true);
        // A file opened read-only refuses writes by returning false rather than throwing.
        assertFalse(readOnly.writeAtEnd("x"));
        readOnly.close();
        // Opening a missing file read-only does not throw: a line read from it is empty and its
        // size is -1.
        SimplifiedFile missing = new SimplifiedFile(dir.resolve("missing").toString(), true);
        assertEquals("", missing.loadnextLine());
        assertEquals(-1, missing.getSize());
        missing.close();
    }

    @Test
    void fileToolkitReadsWritesAndWalksAsAsked() throws Exception {
        String notes = dir.resolve("notes.txt").toString();
        assertTrue(FileTK.writeFile("eins\nzwei\n", notes));
        assertEquals("[eins, zwei]", Arrays.toString(FileTK.fileload(notes)), "the lines of the file, and no more");
        assertFalse(FileTK.writeFile("x", dir.resolve("none/x.txt").toString()), "a file that cannot be written says so");
        assertFalse(FileTK.kopierpaste(dir.resolve("missing").toFile(), dir.resolve("copy.txt").toFile()), "a failed copy says so");
        // A name without a folder has no folder to create, so only the absence of an exception is
        // checked.
        FileTK.ensuredirExistence("bare.txt");

        String large = "x".repeat(20000);
        Files.writeString(dir.resolve("large.txt"), large);
        assertEquals(large, FileTK.fileAsString(dir.resolve("large.txt").toString()), "more than one read holds");

        Files.createDirectories(dir.resolve("a/b/c/d"));
        String a = dir.resolve("a").toString();
        // The depth counts from the start folder's own entries: b is at 0 and c at 1, and d, at 2,
        // is left out.
        assertEquals(Arrays.asList(a + "/b", a + "/b/c"), Arrays.asList(FileTK.walkDirectoryRecursively(a, 1)), "the walk stops at the depth asked for");
    }
}
