package de.valdafen.izc.tools.IOtools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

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
        assertTrue(log.toString().matches("(?s)\\[[^\\]]+\\]hallo\\R\\[[^\\]]+\\]42\\R"), log.toString());
        assertEquals("hallo" + System.lineSeparator() + "42" + System.lineSeparator(), mirror.toString());
    }

    @Test
    void streamStoreWritesTheStreamToAFile() throws Exception {
        File target = dir.resolve("store.txt").toFile();
        new StreamStore(new ByteArrayInputStream("eins\nzwei\n".getBytes()), "out", target.getPath()).start();
        long end = System.currentTimeMillis() + 5000;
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
        assertTrue(file.writeAtOffset(1, "X"));
        assertEquals(8, file.getSize());
        file.resetFilePointer();
        assertEquals("aXc", file.loadnextLine());
        assertEquals("def", file.loadnextLine());
        assertEquals("61|58|63| a|64|", file.loadSpecificArea(0, 5));
        file.clearFile();
        assertEquals(0, file.getSize());
        file.close();

        SimplifiedFile readOnly = new SimplifiedFile(path, true);
        assertFalse(readOnly.writeAtEnd("x"));
        readOnly.close();
        assertEquals("", new SimplifiedFile(dir.resolve("missing").toString(), true).loadnextLine());
    }
}
