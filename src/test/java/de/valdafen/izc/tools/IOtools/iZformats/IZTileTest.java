/*
 * Builds an IZTile from a PNG with the external image tool found in the folder named by the
 * izTile.impath preference, checks the archive it writes, and reopens it to read its settings
 * back. The preference is saved before and restored after each test, so a value the user had set
 * survives. Because the tile code names the files of its work folder with backslashes, those names
 * are linked into the folder first. With the preference pointing at a folder without the tool,
 * construction must throw IllegalStateException.
 */
package de.valdafen.izc.tools.IOtools.iZformats;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IZTileTest {

    @TempDir
    Path dir;
    private String impath;

    @BeforeEach
    void pointAtImageMagick() {
        // Remembers the old value, null when unset, so restore knows whether to remove the key or
        // put it back.
        impath = Preferences.userRoot().get("izTile.impath", null);
        Preferences.userRoot().put("izTile.impath", "/usr/bin");
    }

    @AfterEach
    void restore() {
        // null means the key did not exist before, so it is removed instead of being stored.
        if (impath == null) {
            Preferences.userRoot().remove("izTile.impath");
        } else {
            Preferences.userRoot().put("izTile.impath", impath);
        }
    }

    @Test
    void buildsATileWithImageMagickAndOpensItAgain() throws Exception {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        File source = dir.resolve("source.png").toFile();
        ImageIO.write(image, "png", source);
        // The tile is put together in %temp%\iZTiler\tileTMP, whose files the code names with
        // backslashes. Here those are names beside the folder, so the folder gets links to them.
        String tmp = System.getenv("TEMP") + "\\iZTiler\\tileTMP";
        Path folder = Files.createDirectories(Path.of(tmp));
        for (String name : new String[]{"tile.izmeta", "tileContent.png", "thumb.png"}) {
            // Removes links left by an earlier run, because createSymbolicLink fails when the name
            // already exists.
            Files.deleteIfExists(folder.resolve(name));
            Files.createSymbolicLink(folder.resolve(name), Path.of(tmp + "\\" + name));
        }
        String tilePath = dir.resolve("wall.iztile").toString();
        // 3 by 2 tiles, background flag true, 50 pixels per cm; the reopened tile below must give
        // back each of these values.
        IZTile built = new IZTile(tilePath, source.getPath(), 3, 2, true, 50);
        assertEquals(tilePath, built.getStoragePath());

        IZpackage archive = new IZpackage(tilePath);
        assertEquals(Arrays.asList("thumb.png", "tile.izmeta", "tileContent.png"),
                Arrays.stream(archive.getFileList()).sorted().toList());
        archive.extractFileToDisk("thumb.png", dir.toString());
        BufferedImage thumb = ImageIO.read(dir.resolve("thumb.png").toFile());
        // 3 tiles wide at 50 pixels per tile gives the 150 pixel width.
        assertEquals(150, thumb.getWidth(), "ImageMagick resized to 50 pixels a tile");
        archive.unload();

        IZTile opened = new IZTile(tilePath);
        assertEquals(3, opened.getWidthInTiles());
        assertEquals(2, opened.getHeightInTiles());
        assertEquals(50, opened.getPxPerCm());
        assertTrue(opened.isBackground());
        String content = opened.extractContent();
        // Only the end of the path is checked; the folder the content is extracted to is not fixed
        // here.
        assertTrue(content.endsWith("tileContent.png"));

        // dir holds no image tool, so the next build must fail.
        Preferences.userRoot().put("izTile.impath", dir.toString());
        assertThrows(IllegalStateException.class, () -> new IZTile(dir.resolve("none.iztile").toString(), source.getPath(), 1, 1, false, 10),
                "without ImageMagick there is no tile");
    }
}
