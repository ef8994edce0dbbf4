/*
 * Tests the iZformats IZpackage: wrapArchive packs a whole folder tree, then its entries are
 * listed, read, extracted one at a time and, through the static ExtractFilesToPath, all at once. A
 * second test writes an archive byte by byte with a ByteBuffer, which pins down the binary layout
 * the reader expects: the magic header in the first 8 bytes, header size and entry count, then for
 * each entry a length-prefixed name, size, compressed size, data offset and flags, followed by the
 * data. A third test checks that an entry whose name climbs to the parent folder is not written
 * outside the target.
 */
package de.valdafen.izc.tools.IOtools.iZformats;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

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
        // Three chunks plus 5 bytes, so the last chunk is nearly empty; seed 3 keeps the content
        // the same on every run.
        byte[] big = new byte[IZpackage.CHUNK_SIZE * 3 + 5];
        new Random(3).nextBytes(big);
        Path folder = Files.createDirectories(dir.resolve("engine/sub"));
        Files.writeString(dir.resolve("engine/ZZZ_sfxmod.jar"), "sfx");
        Files.writeString(dir.resolve("engine/a.txt"), "alpha");
        Files.write(folder.resolve("big.bin"), big);
        // An empty folder, expected to add no entry at all.
        Files.createDirectories(dir.resolve("engine/none"));
        String archive = dir.resolve("engine.jar").toString();
        IZpackage.wrapArchive(archive, dir.resolve("engine").toString());

        IZpackage pak = new IZpackage(archive);
        assertEquals(archive, pak.getPath());
        String[] names = pak.getFileList();
        // Whatever order the other names come in, the sfx module has to be the last entry.
        assertEquals("ZZZ_sfxmod.jar", names[names.length - 1], "the sfx module comes last");
        assertEquals(Arrays.asList("ZZZ_sfxmod.jar", "a.txt", "sub/big.bin"), Arrays.stream(names).sorted().toList(), "an empty folder adds nothing");
        assertEquals("alpha", pak.getFileContent("a.txt"));
        // A longer file already in place checks that extraction replaces the whole file rather
        // than writing over its start.
        Files.writeString(Files.createDirectories(dir.resolve("one")).resolve("a.txt"), "an older file that is much longer");
        pak.extractFileToDisk("a.txt", dir.resolve("one").toString());
        assertEquals("alpha", Files.readString(dir.resolve("one/a.txt")), "the file holds exactly the entry");
        // The subfolder in the entry name is created below the target folder.
        pak.extractFileToDisk("sub/big.bin", dir.resolve("one").toString());
        assertArrayEquals(big, Files.readAllBytes(dir.resolve("one/sub/big.bin")));
        pak.unload();

        IZpackage.ExtractFilesToPath(archive, dir.resolve("all").toString());
        assertEquals("sfx", Files.readString(dir.resolve("all/ZZZ_sfxmod.jar")));
        assertArrayEquals(big, Files.readAllBytes(dir.resolve("all/sub/big.bin")));
    }

    @Test
    void gzipFlaggedEntriesAreUnpacked() throws Exception {
        byte[] text = "gepackt ".repeat(3000).getBytes();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
            gz.write(text);
        }
        // one entry: name length, name, size, compressed size, offset, flags 3 (compressed, gzip)
        byte[] name = "z.txt".getBytes();
        // 1 length byte + 5 name bytes + 8 each for size, compressed size and offset + 4 for flags
        // = 34 bytes of entry header.
        int headerSize = 1 + name.length + 28;
        // 16 bytes come before the entry header: 8 for the magic, then 4 for the header size and 4
        // for the entry count.
        ByteBuffer file = ByteBuffer.allocate(16 + headerSize + packed.size()).put(IZpackage.magicHeader);
        file.position(8);
        // ByteBuffer writes big-endian unless told otherwise, so the reader is expected to read
        // these numbers big-endian.
        file.putInt(headerSize).putInt(1).put((byte) name.length).put(name).putLong(text.length).putLong(packed.size())
                .putLong(16 + headerSize).putInt(3).put(packed.toByteArray());
        Files.write(dir.resolve("gz.izpack"), file.array());
        IZpackage pak = new IZpackage(dir.resolve("gz.izpack").toString());
        pak.extractFileToDisk("z.txt", dir.resolve("one").toString());
        assertArrayEquals(text, Files.readAllBytes(dir.resolve("one/z.txt")));
        pak.dumpAllIntoDirectory(dir.resolve("all").toString());
        assertArrayEquals(text, Files.readAllBytes(dir.resolve("all/z.txt")));
        pak.unload();
    }

    @Test
    void entriesThatClimbOutOfTheTargetAreNotWritten() throws Exception {
        Files.createDirectories(dir.resolve("pack"));
        Files.writeString(dir.resolve("evil.txt"), "evil");
        IZpackage pak = new IZpackage(dir.resolve("test.izpack").toString());
        // A forward-slash parent step: from out/inner it leads to out, where the assertion below
        // looks.
        pak.createArchive(dir.resolve("pack").toString(), "../evil.txt");
        pak.extractFileToDisk("../evil.txt", dir.resolve("out/inner").toString());
        pak.dumpAllIntoDirectory(dir.resolve("out/inner").toString());
        pak.unload();
        // out/inner/../evil.txt would have landed here.
        assertFalse(Files.exists(dir.resolve("out/evil.txt")));
    }
}
