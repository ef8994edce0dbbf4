package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.IZpackage;
import de.valdafen.izc.tools.testing.PakTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The developer mains work on fixed Windows paths, which here are plain names in the working
 * directory.
 */
class DeveloperMainsTest {

    @Test
    void testerExtractsItsZipAndPakTestWrapsItsFolder() throws Exception {
        Path zip = Path.of("D:\\zip\\burnme2\\PSPDevsrc1.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("src/main.c"));
            out.write("int main;".getBytes());
            out.closeEntry();
        }
        Tester.main(new String[0]);
        // no output folder is given, so the entry's folder is named after "null"
        assertEquals("int main;", Files.readString(Path.of("null\\src", "main.c")));

        Path demo = Files.createDirectories(Path.of("D:\\mapnik-0.7.1\\demo"));
        Files.writeString(demo.resolve("map.xml"), "<map/>");
        Files.writeString(Path.of("D:\\mapnik-0.7.1\\demo\\map.xml"), "<map/>");
        PakTest.main(new String[0]);
        IZpackage pak = new IZpackage("D:\\mapnik-0.7.1\\test.iZpack");
        assertArrayEquals(new String[]{"map.xml"}, pak.getFileList());
        assertEquals("<map/>", pak.getFileContent("map.xml"));
        pak.unload();
    }
}
