/*
 * Builds a zip archive in the constructor from every file under sourceDir, skipping nulls and
 * directories, with each entry named by its path relative to sourceDir. An IOException is printed
 * and ends the writing, and try-with-resources closes the zip either way.
 */
package de.valdafen.izc.tools.IOtools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip file holding every file under a directory, named relative to that directory.
 */
public class ZipUtils {

    public ZipUtils(String zipPath, String sourceDir) {
        Path base = new File(sourceDir).toPath();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String element : FileTK.walkDirectoryRecursively(sourceDir)) {
                if (element == null || FileTK.isDir(element)) {
                    continue;
                }
                // For example, base /data and file /data/a/b.txt give entry "a/b.txt". Backslashes
                // become '/', the separator zip entry names use.
                String name = base.relativize(new File(element).toPath()).toString().replace(File.separatorChar, '/');
                out.putNextEntry(new ZipEntry(name));
                try (FileInputStream in = new FileInputStream(element)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
