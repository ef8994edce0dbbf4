/*
 * Exercises the IZpackage archive format from disk and back: files are packed with createArchive,
 * then read back by listing names, reading one entry as text, extracting one entry, dumping all
 * entries, and through the static ExtractFilesToPath. The archive joins folder and name with a
 * backslash, so each test file is made under a backslash-joined name, and outputs are looked up
 * the same way. The second test packs an entry whose name steps up to the parent folder and checks
 * that extracting it does not put it outside the output folder.
 */
package de.valdafen.izc.tools.IOtools;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The archive joins folder and name with a backslash, so here "pack\a.txt" is a file name beside
 * the folder "pack".
 */
class IZpackageTest {

    @TempDir
    Path dir;

    @Test
    void archivesSeveralFilesAndGivesThemBack() throws Exception {
        // Two whole chunks plus 123 bytes, so the data crosses chunk borders and ends in a partly
        // filled chunk; seed 7 gives the same bytes on every run.
        byte[] big = new byte[IZpackage.CHUNK_SIZE * 2 + 123];
        new Random(7).nextBytes(big);
        Files.writeString(dir.resolve("pack\\a.txt"), "alpha");
        Files.write(dir.resolve("pack\\big.bin"), big);
        // A zero-length entry, later expected to come out as a 0-byte file.
        Files.writeString(dir.resolve("pack\\empty.txt"), "");
        String archive = dir.resolve("test.izpack").toString();
        IZpackage pak = new IZpackage(archive);
        pak.createArchive(dir.resolve("pack").toString(), "a.txt", "big.bin", "empty.txt");
        // The list keeps the order in which the names were passed to createArchive.
        assertArrayEquals(new String[]{"a.txt", "big.bin", "empty.txt"}, pak.getFileList());
        assertEquals("alpha", pak.getFileContent("a.txt"));
        pak.extractFileToDisk("big.bin", dir.resolve("one").toString());
        assertArrayEquals(big, Files.readAllBytes(dir.resolve("one\\big.bin")));
        // an older, longer file is replaced by exactly the entry
        Files.writeString(dir.resolve("all\\a.txt"), "an older file that is much longer");
        pak.dumpAllIntoDirectory(dir.resolve("all").toString());
        assertEquals("alpha", Files.readString(dir.resolve("all\\a.txt")));
        assertArrayEquals(big, Files.readAllBytes(dir.resolve("all\\big.bin")));
        assertEquals(0, Files.size(dir.resolve("all\\empty.txt")));
        pak.unload();

        // The static form opens the archive by its path itself, so it works after unload has
        // released pak.
        IZpackage.ExtractFilesToPath(archive, dir.resolve("again").toString());
        assertEquals("alpha", Files.readString(dir.resolve("again\\a.txt")));

        // 196 letters plus the 4 bytes of ".txt" make a 200-byte name, which must still fit in one
        // unsigned length byte (at most 255).
        String longName = "n".repeat(196) + ".txt";
        Files.writeString(dir.resolve("pack\\" + longName), "lang");
        IZpackage named = new IZpackage(dir.resolve("long.izpack").toString());
        named.createArchive(dir.resolve("pack").toString(), longName);
        assertEquals("lang", named.getFileContent(longName), "a name of 200 bytes fits its length byte");
        named.unload();
    }

    @Test
    void entriesThatClimbOutOfTheTargetAreNotWritten() throws Exception {
        Files.writeString(dir.resolve("pack\\ok.txt"), "ok");
        Files.writeString(dir.resolve("pack\\..\\evil.txt"), "evil");
        IZpackage pak = new IZpackage(dir.resolve("test.izpack").toString());
        // The entry is stored under the name "..\evil.txt" as given, so the extractions below have
        // to keep it out of the parent of out.
        pak.createArchive(dir.resolve("pack").toString(), "..\\evil.txt", "ok.txt");
        pak.dumpAllIntoDirectory(dir.resolve("out").toString());
        pak.extractFileToDisk("..\\evil.txt", dir.resolve("out").toString());
        pak.unload();
        assertTrue(Files.exists(dir.resolve("out\\ok.txt")));
        // Checked under the same backslash-joined name that out plus the entry name would give.
        assertFalse(Files.exists(dir.resolve("out\\..\\evil.txt")));
    }
}
