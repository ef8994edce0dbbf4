/*
 * Covers smaller UI helpers: UiTools image scaling and size text, FontEngine letters, HoloSliderUi
 * thumb painting, the GUISwitch window, GuiFileManager finding and installing GUI files beside the
 * classes, and UIFileAccess reading a UI description from a zip, from a class's resources, or from
 * resources in a folder whose path holds a space. Painting is checked pixel by pixel on offscreen
 * BufferedImages, and Swing objects are made on the event thread. Files made outside the temp
 * folder use backslash-joined names and are deleted in a finally block.
 */
package de.valdafen.izc.tools.UiToolz;

import de.valdafen.izc.Swing;
import de.valdafen.izc.tools.UIToolz.rsrc.UIFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JSlider;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UiHelpersTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() {
        Swing.closeAll();
    }

    /**
     * An ARGB image filled with one colour; its Graphics is disposed once the fill is done.
     */
    private static BufferedImage filled(int w, int h, Color c) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    @Test
    void imagesAreScaledIntoFramesAndSizesNamed() throws Exception {
        File red = dir.resolve("red.png").toFile();
        ImageIO.write(filled(40, 20, Color.RED), "png", red);
        BufferedImage frame = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        // With true the 40x20 image keeps its 2:1 ratio: 100 high makes it 200 wide at the left,
        // so x 0 to 199 are red and x 250 stays black.
        UiTools.ScaleImageIntoFrame(red.getPath(), frame.createGraphics(), 100, 300, true);
        assertEquals(Color.RED.getRGB(), frame.getRGB(199, 99));
        assertEquals(Color.BLACK.getRGB(), frame.getRGB(250, 50), "the aspect ratio leaves the rest black");
        // Without the flag the image is stretched over the whole 300-wide frame, so x 250 turns
        // red.
        UiTools.ScaleImageIntoFrame(red.getPath(), frame.createGraphics(), 100, 300);
        assertEquals(Color.RED.getRGB(), frame.getRGB(250, 50));
        assertEquals(2, UiTools.getScreenRes().length);
        // Below 1024 the count stays in bytes; 1536 is 1.5 KB yet shows as 1 KB, so the value is
        // cut, not rounded; 5 << 30 is exactly 5 GB.
        assertEquals("1023 Bytes", UiTools.convertToSizeString(1023));
        assertEquals("1 KB", UiTools.convertToSizeString(1536));
        assertEquals("5 GB", UiTools.convertToSizeString(5L << 30));
    }

    private static BufferedImage paintedSlider(Function<JSlider, HoloSliderUi> ui) {
        return Swing.edt(() -> {
            // Vertical, from 0 to 100, set to its maximum.
            JSlider slider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
            slider.setUI(ui.apply(slider));
            // Not opaque, so pixels the UI does not paint stay fully transparent, which the check
            // for any painted pixel relies on.
            slider.setOpaque(false);
            slider.setSize(40, 200);
            slider.doLayout();
            BufferedImage image = new BufferedImage(40, 200, BufferedImage.TYPE_INT_ARGB);
            slider.paint(image.createGraphics());
            return image;
        });
    }

    @Test
    void fontLettersSlidersAndWindows() throws Exception {
        Image tron = FontEngine.getLetter(FontEngine.FONT_TRON, FontEngine.LETTER_C);
        assertEquals(40, tron.getWidth(null));
        assertEquals(20, FontEngine.getLetter(FontEngine.FONT_INVISIBLE_KILLER, FontEngine.LETTER_Z).getHeight(null));

        BufferedImage painted = paintedSlider(slider -> new HoloSliderUi(slider, filled(20, 15, Color.GREEN)));
        // The constructor without an image, which must still paint some thumb.
        BufferedImage standard = paintedSlider(HoloSliderUi::new);
        boolean thumbDrawn = false;
        boolean standardDrawn = false;
        // Scans every pixel: a pure green one proves the given thumb image was drawn, any non-zero
        // one proves something was painted at all.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 40; x++) {
                thumbDrawn |= painted.getRGB(x, y) == Color.GREEN.getRGB();
                standardDrawn |= standard.getRGB(x, y) != 0;
            }
        }
        assertTrue(thumbDrawn, "the thumb is the given image");
        assertTrue(standardDrawn, "without its fixed image the slider still shows a thumb");

        GUISwitch window = Swing.edt(GUISwitch::new);
        assertTrue(window.isUndecorated());
        assertEquals(0, window.getBackground().getAlpha(), "the window is see-through");
    }

    @Test
    void guiFilesAreFoundAndInstalledBesideTheClasses() throws Exception {
        // the tests run in target/test-work, beside target/classes: the folder beside the classes
        // is target, joined to UIFiles with a backslash as on Windows
        String base = Path.of("").toAbsolutePath().getParent().toString();
        Path uiFiles = Files.createDirectories(Path.of(base + "\\UIFiles"));
        // the name the install writes, joined with backslashes as on Windows, leads into the folder
        Files.createSymbolicLink(Path.of(base + "\\UIFiles\\light.GUIFile"), uiFiles.resolve("light.GUIFile"));
        try {
            // A file without the GUIFile extension, which the manager must skip.
            Files.writeString(uiFiles.resolve("readme"), "a name without extension");
            // initManager rescans the folder, so it is called again after each change.
            GuiFileManager.GFM.initManager();
            assertEquals(0, GuiFileManager.GFM.getGUIFiles().length, "no GUI-File, no entry");
            Files.writeString(uiFiles.resolve("dark.GUIFile"), "dunkel");
            GuiFileManager.GFM.initManager();
            // The expected path has the backslash-joined folder, then a forward slash before the
            // file name.
            assertArrayEquals(new String[]{base + "\\UIFiles/dark.GUIFile"}, GuiFileManager.GFM.getGUIFiles());
            // Inside dir this whole string is one plain file name; the install still names its
            // copy light.GUIFile.
            Path source = dir.resolve("C:\\skins\\light.GUIFile");
            // A zip holding only UIFile.yml, copied from the class resources.
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(source))) {
                out.putNextEntry(new ZipEntry("UIFile.yml"));
                out.write(Files.readAllBytes(Path.of(UIFile.class.getResource("UIFile.yml").toURI())));
            }
            assertTrue(GuiFileManager.GFM.installGUIFile(source.toString()));
            GuiFileManager.GFM.initManager();
            String installed = base + "\\UIFiles/light.GUIFile";
            assertTrue(Arrays.asList(GuiFileManager.GFM.getGUIFiles()).contains(installed));
            assertArrayEquals(new int[]{960, 520}, new UIFileAccess(new File(installed)).windowSize, "the GUI-File is still a zip");
        } finally {
            // Runs even when an assertion fails: first the folder, then the link, which lies
            // outside it.
            FileUtils.deleteDirectory(uiFiles.toFile());
            Files.deleteIfExists(Path.of(base + "\\UIFiles\\light.GUIFile"));
        }
    }

    @Test
    void uiFileIsReadFromAZipOrFromAClassesResources() throws Exception {
        File zip = dir.resolve("skin.zip").toFile();
        // The folder holding UIFile.yml and the other resources next to it.
        File resources = new File(UIFile.class.getResource("UIFile.yml").toURI()).getParentFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            // Only plain files, put flat into the zip under their bare names.
            for (File f : resources.listFiles(File::isFile)) {
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        UIFileAccess zipped = new UIFileAccess(zip);
        // zipBased tells which source was read; the class-based form below leaves it false.
        assertTrue(zipped.zipBased);
        assertArrayEquals(new int[]{960, 520}, zipped.windowSize);
        assertEquals(250, zipped.tabs[1].x);
        assertEquals(10, zipped.ButtonShape.npoints);
        // ResourceURLs maps a resource key to a name that loadFileFromZip opens inside the zip;
        // the MainWdw image is 1 pixel wide.
        assertEquals(1, ImageIO.read(zipped.loadFileFromZip(zipped.ResourceURLs.get("MainWdw"))).getWidth());

        UIFileAccess fromClass = new UIFileAccess(UIFile.class);
        assertFalse(fromClass.zipBased);
        // Both sources read the same UIFile.yml, so they count the same number of lines.
        assertEquals(zipped.lineCount, fromClass.lineCount);
        // From a class, resources map to real files on disk.
        assertTrue(new File(fromClass.ResourceURLs.get("ButtonHovered")).isFile());

        // the same resources, and their anchor class, in a folder whose name has a space
        Path spaced = Files.createDirectories(dir.resolve("with space/" + UIFile.class.getPackageName().replace('.', '/')));
        for (File f : resources.listFiles(File::isFile)) {
            Files.copy(f.toPath(), spaced.resolve(f.getName()));
        }
        // With parent null, UIFile is loaded from the spaced folder and not handed on to the
        // test's own class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.resolve("with space").toUri().toURL()}, null)) {
            UIFileAccess fromSpaced = new UIFileAccess(loader.loadClass(UIFile.class.getName()));
            assertEquals(10, fromSpaced.ButtonShape.npoints, "every line of the UI file is read");
            assertTrue(new File(fromSpaced.ResourceURLs.get("ButtonHovered")).isFile());
        }
    }
}
