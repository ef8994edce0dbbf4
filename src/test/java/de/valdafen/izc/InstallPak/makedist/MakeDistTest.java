/*
 * Builds a distribution with MakeDist.main in a temporary folder tree and checks the output for
 * two targets: the input folder and its 64b subfolder. prepare gives each target the same folders
 * and files. For each target the test reads back four outputs: the engine jar copied into engine,
 * the engine package in bundledata, the bundle in predist and the setup jar in dist. The test
 * asserts the order of entries inside the engine and setup packages, not only that they are
 * present.
 */
package de.valdafen.izc.InstallPak.makedist;

import de.valdafen.izc.tools.IOtools.ZipFileHandler;
import de.valdafen.izc.tools.IOtools.iZformats.IZpackage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MakeDistTest {

    @TempDir
    Path dir;

    /**
     * Creates the five folders MakeDist works on, a marker sfx module in the root and one file
     * each in engine and demopackage. The file contents are only compared afterwards, never
     * parsed.
     */
    private Path prepare(Path in) throws Exception {
        for (String d : new String[]{"engine", "demopackage", "predist", "bundledata", "dist"}) {
            Files.createDirectories(in.resolve(d));
        }
        Files.writeString(in.resolve("ZZZ_sfxmod.jar"), "sfx");
        Files.writeString(in.resolve("engine/cfg.txt"), "config");
        Files.writeString(in.resolve("demopackage/readme.txt"), "demo");
        return in;
    }

    @Test
    void buildsEngineBundleAndSetupForBothTargets() throws Exception {
        Path in = prepare(dir.resolve("in"));
        // The 64b target lies inside the first target, so the first target's folder also holds the
        // second target's whole layout.
        prepare(in.resolve("64b"));
        Path ext = Files.writeString(dir.resolve("IZSetup-build.jar"), "engine jar");
        // The arguments are the mode flag, a release label, the input folder and the engine jar
        // that is copied into each engine folder.
        MakeDist.main(new String[]{"--makedist", "R1", in.toString(), ext.toString()});
        for (Path target : new Path[]{in, in.resolve("64b")}) {
            assertEquals("engine jar", Files.readString(target.resolve("engine/IZSetup.jar")));
            IZpackage engine = new IZpackage(target.resolve("bundledata/iZsetup_inst.jar").toString());
            List<String> names = Arrays.asList(engine.getFileList());
            assertEquals(3, names.size(), names.toString());
            assertEquals("ZZZ_sfxmod.jar", names.get(2), "the sfx module comes last");
            assertEquals("config", engine.getFileContent("cfg.txt"));
            engine.unload();
            // The bundle must hold both jars byte for byte as they lie in bundledata, so the
            // engine and demo jars must be built before the bundle.
            ZipFileHandler bundle = new ZipFileHandler(target.resolve("predist/izsetup.izbundle").toString());
            for (String jar : new String[]{"iZsetup_inst.jar", "demopaq.jar"}) {
                assertArrayEquals(Files.readAllBytes(target.resolve("bundledata/" + jar)), bundle.getEntry(jar));
            }
            bundle.unload();
            IZpackage setup = new IZpackage(target.resolve("dist/iZsetup_setup.jar").toString());
            // The setup jar holds only two entries, the bundle followed by the sfx module, and
            // their order is checked.
            assertEquals(Arrays.asList("izsetup.izbundle", "ZZZ_sfxmod.jar"), Arrays.asList(setup.getFileList()));
            setup.unload();
        }
    }
}
