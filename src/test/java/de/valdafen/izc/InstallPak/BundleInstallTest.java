/*
 * Covers YAML bundles. The bundle test starts Main with -bundle, clicks through
 * PackagerGUIReloaded and waits on ExtendedInstallProgressGui, then checks the copied files and
 * the log. The other tests call YamlInstallFiles and YInstallAction directly on files written into
 * the per-test temp folder. Main.diskMode and Main.baseDir are static and change during a test, so
 * closeWindows resets them and closes every window. Otherwise a later test would inherit this
 * test's base dir.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.Swing;
import de.valdafen.izc.tools.IOtools.FileTK;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * YAML bundles: verify, pack selection and install, with YamlInstallFiles' and YInstallAction's
 * rules.
 */
class BundleInstallTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() {
        Swing.closeAll();
        Main.diskMode = false;
        Main.baseDir = "";
    }

    /**
     * Builds one YAML flow-sequence action from a status text, the copyfile verb, data.txt as
     * source and a target in the temp folder. For example, copy("ja", "yes.txt") gives "[ja,
     * copyfile, <dir>/data.txt, <dir>/yes.txt]".
     */
    private String copy(String status, String target) {
        return "[" + status + ", copyfile, " + dir.resolve("data.txt") + ", " + dir.resolve(target) + "]";
    }

    @Test
    void bundleIsVerifiedChosenAndInstalled() throws Exception {
        Files.writeString(dir.resolve("data.txt"), "data");
        Files.createDirectories(dir.resolve("tree"));
        Files.writeString(dir.resolve("tree/a.txt"), "tree file");
        Files.createDirectories(dir.resolve("disk2"));
        // base.yml has four actions in one segment: a copy, a program run whose output must reach
        // the log, a tree copy, and a copy of a file that does not exist. That last copy must show
        // as an error without stopping the others.
        Installer.write(dir, "base.yml",
                "Segments: [main]",
                "main:",
                "  a1: " + copy("Kopiere Basis", "out/base.txt"),
                "  a2: [Starte Programm, program, echo, hello-bundle]",
                "  a3: [Baum, copydir, " + dir.resolve("tree") + ", " + dir.resolve("out") + "]",
                "  a4: [Fehlt, copyfile, " + dir.resolve("missing.txt") + ", " + dir.resolve("out/missing.txt") + "]");
        Installer.write(dir, "extra.yml",
                "Segments: [main]",
                "main:",
                "  a1: " + copy("Kopiere Zusatz", "out/extra.txt"));
        // The multidisk flag comes with the diskMode assertion below. extra depends on base and
        // waits for the disk2 folder, which already exists, so the wait passes.
        Path bundle = Installer.write(dir, "packages.yml",
                "flags: [multidisk]",
                "packagebases: [base, extra]",
                "base: {Name: Basis, desc: Die Grunddateien, script: " + dir.resolve("base.yml") + ", defaultEnabled: 'true'}",
                "extra: {Name: Zusatz, dependsOn: base, script: " + dir.resolve("extra.yml")
                        + ", defaultEnabled: 'true', waitDisk: " + dir.resolve("disk2") + "}");
        Installer.start("-bundle", bundle.toString());
        PackagerGUIReloaded packs = Swing.window(PackagerGUIReloaded.class);
        assertTrue(Main.diskMode);
        // baseDir is the bundle's folder in the program's own format, which is why it is compared
        // with FileTK.getFilePath and not with Path.getParent.
        assertEquals(folderOf(bundle), Main.baseDir);
        Swing.click(packs, "Installation starten");
        ExtendedInstallProgressGui progress = Swing.window(ExtendedInstallProgressGui.class);
        // The install runs off the test thread. Polling the progress labels for the finished text,
        // for up to 30 seconds, keeps the file checks below from racing it.
        Swing.waitFor("the end of the bundle", () -> Swing.all(progress, JLabel.class).stream()
                .anyMatch(l -> l.getText().equals("Installation abgeschlossen")), 30000);
        assertEquals("data", Files.readString(dir.resolve("out/base.txt")));
        assertEquals("data", Files.readString(dir.resolve("out/extra.txt")));
        assertEquals("tree file", Files.readString(dir.resolve("out\\a.txt")));
        String log = Swing.find(progress, JTextArea.class).getText();
        assertTrue(log.contains("hello-bundle"));
        // The missing source does not end the bundle early: later files exist and the log names
        // the path that failed.
        assertTrue(log.contains("Fehler: " + dir.resolve("missing.txt")), "a failed copy is shown");
    }

    /** The bundle's folder as the program names it. */
    private static String folderOf(Path p) {
        return FileTK.getFilePath(p.toString());
    }

    /**
     * Writes packages.yml as the two head lines plus the given pack lines, so six pack lines give
     * an eight-line file. It also creates data.txt so that PathExists and detectInstall have a
     * real file to find.
     */
    private YamlInstallFiles declaration(String... packLines) throws Exception {
        Files.writeString(dir.resolve("data.txt"), "data");
        String[] head = {"flags: [multidisk]", "packagebases: [base, extra, choice, none]"};
        String[] all = Arrays.copyOf(head, head.length + packLines.length);
        System.arraycopy(packLines, 0, all, head.length, packLines.length);
        return new YamlInstallFiles(Installer.write(dir, "packages.yml", all).toString());
    }

    @Test
    void dependsOnAndConditionNodesShapeThePackList() throws Exception {
        YamlInstallFiles files = declaration(
                "base: {Name: Basis, script: '#basedir#/base.yml', defaultEnabled: 'true'}",
                "extra: {Name: Zusatz, dependsOn: base, script: x.yml, defaultEnabled: 'true', waitDisk: '#basedir#/d2', waitMessage: DVD 2}",
                "choice: {Condition: 'PathExists:" + dir.resolve("data.txt") + "', ifnode: ja, elsenode: nein}",
                "ja: {Name: Ja, script: ja.yml, detectInstall: 'File://" + dir.resolve("data.txt") + "'}",
                "nein: {Name: Nein, script: nein.yml}",
                "none: {Condition: 'PathExists:" + dir.resolve("missing") + "', ifnode: ja}");
        // Four bases give three names. choice resolves to its ifnode ja because data.txt exists.
        // none has a missing path and no elsenode, so it adds nothing, and nein is never listed.
        assertArrayEquals(new String[]{"Basis", "Zusatz", "Ja"}, files.getPacksInPackage());
        // Parent and child are given as list indexes: Zusatz at 1 hangs under Basis at 0.
        assertEquals(0, files.getDependencyParent(1));
        assertArrayEquals(new int[]{1}, files.getChildPacks(0));
        assertTrue(files.getPackInstalled(2));
        assertTrue(files.getIsScheduled(1));

        // Turning Basis off makes Zusatz neither installable nor scheduled. Turning Basis back on
        // schedules Zusatz again without touching Zusatz itself.
        files.setPackageState(0, false);
        assertFalse(files.getPackInstallable(1), "Zusatz needs Basis");
        assertFalse(files.getIsScheduled(1));
        files.setPackageState(0, true);
        assertTrue(files.getIsScheduled(1));

        // baseDir is set only now. #basedir# in waitDisk then resolves to /disks/d2, while
        // #basedir# in base's script resolves to the folder of the declaration file.
        Main.baseDir = "/disks";
        String[][] queue = files.packagesQueue();
        String base = folderOf(dir.resolve("packages.yml"));
        assertArrayEquals(new String[]{"file", base + "/base.yml"}, queue[0]);
        assertArrayEquals(new String[]{"waitDisk", "/disks/d2", "DVD 2"}, queue[1]);
        assertArrayEquals(new String[]{"file", "x.yml"}, queue[2]);
        assertEquals(3, queue.length, "the installed pack is not queued");

        // With both scheduled packs off and Ja already installed, nothing is queued. The result is
        // still a one-element array holding null, not an empty array.
        files.setPackageState(0, false);
        files.setPackageState(1, false);
        assertArrayEquals(new String[][]{null}, files.packagesQueue(), "an empty queue holds one null row");

        // In a second declaration, C depends on B and both default to on, while D names a parent
        // that is not declared at all.
        YamlInstallFiles chain = new YamlInstallFiles(Installer.write(dir, "chain.yml",
                "packagebases: [a, b, c, d]",
                "a: {Name: A, script: a.yml}",
                "b: {Name: B, script: b.yml, defaultEnabled: 'true'}",
                "c: {Name: C, script: c.yml, dependsOn: b, defaultEnabled: 'true'}",
                "d: {Name: D, script: d.yml, dependsOn: gone}").toString());
        assertTrue(chain.getIsScheduled(2), "a pack whose parent is scheduled is installed with it");
        assertFalse(chain.getPackInstallable(3), "a pack whose parent is not in the list cannot be installed");
    }

    /**
     * Writes a one-segment script whose cond node runs preCond, then ifnode or elsenode as the
     * condition decides, then postCond. Each action copies data.txt to its own marker file. The ja
     * node also holds a 'comment:x' key whose copy must not run. The script is then installed
     * directly through YInstallAction.
     */
    private void runScript(String condition) throws Exception {
        Files.writeString(dir.resolve("data.txt"), "data");
        Path script = Installer.write(dir, "script.yml",
                "Segments: [cond]",
                "cond:",
                "  Condition: ['" + condition + "']",
                "  preCond: [pre]",
                "  ifnode: [ja]",
                "  elsenode: [nein]",
                "  postCond: [post]",
                "pre: {a: " + copy("vorher", "pre.txt") + "}",
                "ja: {a: " + copy("ja", "yes.txt") + ", 'comment:x': " + copy("nichts", "comment.txt") + "}",
                "nein: {a: " + copy("nein", "no.txt") + "}",
                "post: {a: " + copy("nachher", "post.txt") + "}");
        new YInstallAction(script.toString()).doInstall();
    }

    @Test
    void conditionalNodeRunsPreCondThenOneBranchThenPostCond() throws Exception {
        // data.txt exists, so the if branch runs between pre and post.
        runScript("PathExists:" + dir.resolve("data.txt"));
        assertTrue(Files.exists(dir.resolve("pre.txt")));
        assertTrue(Files.exists(dir.resolve("yes.txt")));
        assertFalse(Files.exists(dir.resolve("no.txt")));
        assertTrue(Files.exists(dir.resolve("post.txt")));
        assertFalse(Files.exists(dir.resolve("comment.txt")), "comment entries are skipped");
    }

    @Test
    void elseBranchKeepsPreCondAndPostCond() throws Exception {
        // The missing path picks the else branch, and pre and post still run around it.
        runScript("PathExists:" + dir.resolve("missing"));
        assertTrue(Files.exists(dir.resolve("pre.txt")));
        assertFalse(Files.exists(dir.resolve("yes.txt")));
        assertTrue(Files.exists(dir.resolve("no.txt")));
        assertTrue(Files.exists(dir.resolve("post.txt")));
    }
}
