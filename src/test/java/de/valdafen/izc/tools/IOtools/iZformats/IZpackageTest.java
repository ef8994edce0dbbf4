package de.valdafen.izc.tools.IOtools.iZformats;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class IZpackageTest {

    @TempDir
    Path dir;

    @Test
    void wrapsAFolderAndGivesItsFilesBack() throws Exception {
        byte[] big = new byte[IZpackage.CHUNK_SIZE * 3 + 5];
        new Random(3).nextBytes(big);
        Path folder = Files.createDirectories(dir.resolve("engine/sub"));
        Files.writeString(dir.resolve("engine/ZZZ_sfxmod.jar"), "sfx");
        Files.writeString(dir.resolve("engine/a.txt"), "alpha");
        Files.write(folder.resolve("big.bin"), big);
        String archive = dir.resolve("engine.jar").toString();
        IZpackage.wrapArchive(archive, dir.resolve("engine").toString());

        IZpackage pak = new IZpackage(archive);
        assertEquals(archive, pak.getPath());
        String[] names = pak.getFileList();
        assertEquals("ZZZ_sfxmod.jar", names[names.length - 1], "the sfx module comes last");
        assertEquals(Arrays.asList("ZZZ_sfxmod.jar", "a.txt", "sub/big.bin"), Arrays.stream(names).sorted().toList());
        assertEquals("alpha", pak.getFileContent("a.txt"));
        pak.extractFileToDisk("sub/big.bin", dir.resolve("one").toString());
        assertArrayEquals(big, Files.readAllBytes(dir.resolve("one/sub/big.bin")));
        pak.unload();

        IZpackage.ExtractFilesToPath(archive, dir.resolve("all").toString());
        assertEquals("sfx", Files.readString(dir.resolve("all/ZZZ_sfxmod.jar")));
        assertArrayEquals(big, Files.readAllBytes(dir.resolve("all/sub/big.bin")));
    }

    @Test
    void entriesThatClimbOutOfTheTargetAreNotWritten() throws Exception {
        Files.createDirectories(dir.resolve("pack"));
        Files.writeString(dir.resolve("evil.txt"), "evil");
        IZpackage pak = new IZpackage(dir.resolve("test.izpack").toString());
        pak.createArchive(dir.resolve("pack").toString(), "../evil.txt");
        pak.extractFileToDisk("../evil.txt", dir.resolve("out/inner").toString());
        pak.dumpAllIntoDirectory(dir.resolve("out/inner").toString());
        pak.unload();
        assertFalse(Files.exists(dir.resolve("out/evil.txt")));
    }
}
