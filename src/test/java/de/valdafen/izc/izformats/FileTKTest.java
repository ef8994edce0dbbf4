/*
 * Exercises FileTK's path, array, file and folder helpers and the FIleLImiter file filter, using a
 * temporary folder. The backslash paths are plain strings, so most expected values hold on any
 * platform. The one that passes through File is compared with File's own absolute path. Files and
 * folders are created, written, appended, read, copied, walked and deleted in a fixed order, and
 * later steps rely on what earlier ones made.
 */
package de.valdafen.izc.izformats;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileTKTest {

    @TempDir
    Path dir;

    @Test
    void fileHelpersAndTheFileFilter() throws Exception {
        assertEquals("b.png", FileTK.getFileName("C:\\a\\b.png"));
        assertEquals("txt", FileTK.getFileExt("a.TXT"));
        // A name that is only a dot and an extension counts as having no extension, so the result
        // is null rather than cfg.
        assertNull(FileTK.getFileExt(".cfg"));
        assertEquals(new File("C:\\x").getAbsolutePath(), FileTK.getFilePath("C:\\x\\y.txt"));
        // From C:\a\b the path goes up one level to C:\a, then down into x\f, giving .\..\x\f.
        assertEquals(".\\..\\x\\f", FileTK.getRelativePath("C:\\a\\x\\f", "C:\\a\\b"));
        // Parentheses in the base must match literally, and its trailing backslash must not appear
        // twice in the result.
        assertEquals(".\\a.txt", FileTK.getRelativePath("C:\\Program Files (x86)\\App\\a.txt", "C:\\Program Files (x86)\\App\\"), "the base is plain text");
        // With false, the two cut elements come from the front, so the last two, C and D, remain.
        assertArrayEquals(new Object[]{"C", "D"}, FileTK.truncateArray(new Object[]{"A", "B", "C", "D"}, 2, false));
        assertThrows(IllegalArgumentException.class, () -> FileTK.truncateArray(new Object[]{"A"}, 1, true));

        String file = dir.resolve("deep/er/notes.txt").toString();
        // Creates deep and er for the file's folder; writeFile below depends on them.
        FileTK.ensuredirExistence(file);
        assertTrue(FileTK.writeFile("eins\nzwei", file));
        // true appends, and the leading newline puts drei on a line of its own.
        FileTK.writeFile("\ndrei", file, true);
        assertArrayEquals(new String[]{"eins", "zwei", "drei"}, FileTK.fileload(file), "the lines of the file, and no more");
        assertFalse(FileTK.writeFile("x", dir.resolve("none/x.txt").toString()), "a file that cannot be written says so");
        FileTK.ensuredirExistence("bare.txt");
        // A missing file loads as a fixed one-element array rather than throwing or returning an
        // empty array.
        assertArrayEquals(new String[]{"LMAA"}, FileTK.fileload(dir.resolve("missing").toString()));
        assertTrue(FileTK.kopierpaste(new File(file), dir.resolve("copy.txt").toFile()));
        assertFalse(FileTK.kopierpaste(dir.resolve("missing").toFile(), dir.resolve("copy2.txt").toFile()), "a failed copy says so");
        assertEquals("eins\nzwei\ndrei", Files.readString(dir.resolve("copy.txt")));

        String deep = dir.resolve("deep").toString();
        // Entries are joined to the given path with forward slashes, and a folder comes before its
        // contents. The start folder itself is not listed.
        assertEquals(Arrays.asList(deep + "/er", deep + "/er/notes.txt"), Arrays.asList(FileTK.walkDirectoryRecursively(deep)));
        assertArrayEquals(new String[]{deep + "/er"}, FileTK.getDirectoryContent(deep));
        assertEquals(0, FileTK.walkDirectoryRecursively(Files.createDirectory(dir.resolve("empty")).toString()).length);
        // checkDirExist is also true for a path that names a file.
        assertTrue(FileTK.isDir(deep) && FileTK.checkDirExist(file));
        // Deletes the folder together with everything below it.
        FileTK.verzeichnisKillen(new File(deep));
        assertFalse(FileTK.checkDirExist(deep));

        FIleLImiter filter = new FIleLImiter();
        filter.setExtensions(new String[]{"txt", "log"});
        // The extension check ignores case.
        assertTrue(filter.accept(new File("a.TXT")));
        assertFalse(filter.accept(new File("a.png")));
        assertTrue(filter.accept(dir.toFile()), "folders stay visible");
        // The description is the fixed prefix followed by one *.ext part per extension and a
        // closing semicolon.
        assertEquals("Verzeicnisse *.txt*.log;", filter.getDescription());
    }
}
