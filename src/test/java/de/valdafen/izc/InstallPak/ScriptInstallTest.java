/*
 * Covers .izsetup scripts. Installer.start drives Main through the mode window, the custom
 * selection table or silent mode into InstallProgressGui. Other tests call izsetupReader,
 * InstallManager and SharedUtils directly. Two tests run in a JVM of their own through ChildJvm:
 * one because the program redirects standard output and exits, the other because the probe deletes
 * its own working directory and expects a relaunch. The izc.registry property names a text file of
 * registry values and is cleared after each test, along with the windows.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.ChildJvm;
import de.valdafen.izc.InstallPak.legacy.InstallManager;
import de.valdafen.izc.InstallPak.legacy.InstallProgressGui;
import de.valdafen.izc.Swing;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Script installs: the start, mode selection, custom selection, silent install, elevation and
 * the script's conditions.
 */
class ScriptInstallTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() {
        Swing.closeAll();
        System.clearProperty("izc.registry");
    }

    /**
     * Group 010 copies a file, runs echo with the text after the semicolon, and copies a file that
     * does not exist. Group 020 copies to extra.txt. This lets the tests check that an error is
     * logged without stopping the group after it.
     */
    private Path twoGroupScript() throws Exception {
        Files.writeString(dir.resolve("src.txt"), "data");
        return Installer.write(dir, "setup.izsetup",
                "000|izsetup|3.2.0",
                "010|grp|Programm",
                "010|msg|Kopiere Programm",
                "010|exec|Copy:" + dir.resolve("src.txt") + ">" + dir.resolve("out/prog.txt"),
                "010|msg|Starte Befehl",
                "010|exec|echo;aus dem befehl",
                "010|msg|Kopiere Fehlendes",
                "010|exec|Copy:" + dir.resolve("missing.txt") + ">" + dir.resolve("out/missing.txt"),
                "020|grp|Extras",
                "020|msg|Kopiere Extras",
                "020|exec|Copy:" + dir.resolve("src.txt") + ">" + dir.resolve("out/extra.txt"));
    }

    @Test
    void printsUsageWithoutFileOrBundle() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Installer.start restores the streams it saw on entry, which here means this buffer. The
        // original System.out is therefore put back in the finally block.
        System.setOut(new PrintStream(buf, true));
        try {
            Installer.start();
            Installer.start("--pack", "packs.izpackage");
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        // With limit -1 the split keeps trailing empty parts, so the part count minus one is the
        // number of headers. That is one per start, two in all, since neither call passes -file.
        assertEquals(2, printed.split("Usage help for iZsetup CLI", -1).length - 1, printed);
        assertTrue(printed.contains("--silent unattended mode"));
    }

    @Test
    void installButtonRunsTheScript() throws Exception {
        Path script = twoGroupScript();
        Installer.start("-file", script.toString());
        Swing.click(Swing.window(ModeSelectionGUI.class), "Installieren");
        JTextArea log = Installer.waitForEnd(Swing.window(InstallProgressGui.class));
        assertEquals("data", Files.readString(dir.resolve("out/prog.txt")));
        assertEquals("data", Files.readString(dir.resolve("out/extra.txt")));
        // The echo output reaches the log asynchronously, so it is polled for up to 5 seconds even
        // after the end button shows.
        Swing.waitFor("the command's output", () -> log.getText().contains("aus dem befehl"), 5000);
        assertTrue(log.getText().contains("Kopiere Programm"));
        // The failed copy appears in the log as the exception text, and the install still reaches
        // its end with both other copies done.
        assertTrue(log.getText().contains("Fehler: java.nio.file.NoSuchFileException: " + dir.resolve("missing.txt")), "a failed copy is shown");
    }

    @Test
    void customSelectionInstallsOnlyTheGroupsLeftOn() throws Exception {
        Path script = twoGroupScript();
        Installer.start("-file", script.toString());
        Swing.click(Swing.window(ModeSelectionGUI.class), "Anpassen");
        SelectionGUI selection = Swing.window(SelectionGUI.class);
        JTable table = Swing.find(selection, JTable.class);
        assertEquals(2, (int) Swing.edt(table::getColumnCount), "the id column is hidden");
        // A single click at y=20 lands in row 1 with JTable's default row height of 16, and it
        // turns Extras off.
        Swing.onEdt(() -> {
            table.setRowSelectionInterval(1, 1);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 20, 1, false));
        });
        assertEquals("Extras", Swing.edt(() -> table.getValueAt(1, 0)));
        assertEquals("Wird nicht installiert", Swing.edt(() -> table.getValueAt(1, 1)));
        Swing.click(selection, "Install");
        Installer.waitForEnd(Swing.window(InstallProgressGui.class));
        assertTrue(Files.exists(dir.resolve("out/prog.txt")));
        assertFalse(Files.exists(dir.resolve("out/extra.txt")));
    }

    @Test
    void silentInstallRunsTheScriptWithoutAsking() throws Exception {
        Path script = twoGroupScript();
        Installer.start("-file", script.toString(), "--silent");
        Installer.waitForEnd(Swing.window(InstallProgressGui.class));
        assertEquals("data", Files.readString(dir.resolve("out/prog.txt")));
        assertEquals("data", Files.readString(dir.resolve("out/extra.txt")));
    }

    /** Run in a JVM of its own, whose standard output the start sends into iZs.log. */
    public static class PrintsAfterTheStart {
        /**
         * Main.main returns once the install has started, so the println runs while the silent
         * install is going. System.exit ends the JVM, which is why this runs in a child JVM.
         */
        public static void main(String[] args) {
            Main.main(new String[]{"-file", args[0], "--silent"});
            System.out.println("nach dem Start");
            System.exit(0);
        }
    }

    @Test
    void theLogTakesWhatIsPrintedWhileTheWindowsRun() throws Exception {
        Path script = twoGroupScript();
        File work = Files.createDirectories(dir.resolve("work")).toFile();
        // The child's working directory is work, which is why iZs.log is looked for there.
        ChildJvm child = ChildJvm.run(work, Map.of(), PrintsAfterTheStart.class, script.toString());
        assertEquals(0, child.exitCode, child.output);
        assertTrue(Files.readString(dir.resolve("work/iZs.log")).contains("nach dem Start"));
    }

    @Test
    void aScriptWithoutGroupsGivesAnEmptyQueue() throws Exception {
        // A script with only the version line has no groups. The queue and the toggle list come
        // back as empty arrays.
        InstallManager manager = new InstallManager();
        manager.setInstallScript(Installer.write(dir, "setup.izsetup", "000|izsetup|3.2.0").toString());
        manager.createQueue();
        assertEquals(0, manager.getInstallQueue().length);
        assertEquals(0, manager.getToggleAblePrograms().length);
    }

    /** Run in a JVM of its own: its working directory is gone, so no file can be made there. */
    public static class ElevationProbe {
        /**
         * pargs is set by reflection so that a relaunch has the -file arguments to pass on,
         * without running Main.main.
         */
        public static void main(String[] args) throws Exception {
            Field pargs = Main.class.getDeclaredField("pargs");
            pargs.setAccessible(true);
            pargs.set(null, new String[]{"-file", args[0]});
            // With the working directory gone, no file can be made there. The test expects the
            // elevated script to relaunch rather than reach the println below.
            Files.delete(Path.of(System.getProperty("user.dir")));
            izsetupReader.getSysSpezSetupFile(args[0]);
            System.out.println("read on without relaunch");
        }
    }

    @Test
    void elevatedScriptWithoutAdminRightsRelaunchesAsAdministrator() throws Exception {
        Path script = Installer.write(dir, "setup.izsetup",
                "000|izsetup|3.2.0",
                "000|privileges|elevated",
                "010|msg|Hallo");
        // the Windows host's PowerShell, which here only notes how it was called
        Path bin = Files.createDirectories(dir.resolve("bin"));
        Path runas = dir.resolve("runas.txt");
        // The powershell script writes each argument on its own line into runas.txt. The test
        // joins those lines with spaces to match the Start-Process call.
        Installer.write(bin, "powershell", "#!/bin/sh", "printf '%s\\n' \"$@\" > '" + runas + "'");
        assertTrue(bin.resolve("powershell").toFile().setExecutable(true));
        File work = Files.createDirectories(dir.resolve("work")).toFile();
        // bin goes first on PATH so the program's powershell call finds the script above. APPDATA
        // sets where the launcher jar is expected, giving /appdata/izsetup/izsetupLauncher.jar.
        ChildJvm child = ChildJvm.run(work, Map.of("APPDATA", "/appdata", "PATH", bin + ":" + System.getenv("PATH")),
                ElevationProbe.class, script.toString());
        assertEquals(0, child.exitCode, child.output);
        // The probe's println must not appear, yet the exit code is 0: the relaunch path ends the
        // child before reading on.
        assertFalse(child.output.contains("read on without relaunch"), child.output);
        String call = Files.readAllLines(runas).stream().collect(Collectors.joining(" "));
        assertTrue(call.contains("Start-Process -FilePath 'java' -ArgumentList '-jar /appdata/izsetup/izsetupLauncher.jar -file "
                + script + "' -Verb RunAs"), call);
    }

    @Test
    void conditionBlocksKeepOrDropLines() throws Exception {
        // The registry file holds key=value lines. RegKeyExists is true for the Version value
        // under Acme and false for the absent Other key.
        Path registry = Installer.write(dir, "registry.txt", "HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\Version=3");
        System.setProperty("izc.registry", registry.toString());
        // Numbered cond, elsecond and endcond lines wrap the lines between them. Only kept rows
        // come back, and the marker rows themselves never do. For example, cond2's key is absent,
        // so reg-if is dropped and reg-else kept.
        Path script = Installer.write(dir, "setup.izsetup",
                "000|izsetup|3.2.0",
                "010|grp|Gruppe",
                "010|cond1|PathExists:" + registry,
                "010|msg|path-if",
                "010|elsecond1|x",
                "010|msg|path-else",
                "010|endcond1|x",
                "010|cond2|RegKeyExists:HKEY_LOCAL_MACHINE\\SOFTWARE\\Other",
                "010|msg|reg-if",
                "010|elsecond2|x",
                "010|msg|reg-else",
                "010|endcond2|x",
                "010|cond3|RegKeyExists:HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\Version",
                "010|msg|value-if",
                "010|endcond3|x",
                "010|cond4|PathExists:" + dir.resolve("missing"),
                "010|msg|missing-if",
                "010|endcond4|x",
                "010|msg|after");
        // row[2] is the field after the second bar, here the msg text.
        String kept = Arrays.stream(izsetupReader.getSysSpezSetupFile(script.toString()))
                .map(row -> row[2]).collect(Collectors.joining(","));
        assertEquals("Gruppe,path-if,reg-else,value-if,after", kept);
    }

    @Test
    void yamlConditionsAskTheWindowsMarkers() throws Exception {
        // On this host each Windows marker path is a single relative name in the working
        // directory, so plain files with those exact names are created.
        Path users = Path.of("C:\\Users");
        Path win8 = Path.of("C:\\Users\\Default\\appdata\\Local\\Microsoft\\windows\\WinX");
        try {
            Files.createFile(users);
            // Condition names match regardless of case (iswin7, IsWin8), the PathExists prefix
            // does not, and an unknown name such as IsWin10 is false.
            assertTrue(SharedUtils.checkCondition("iswin7"));
            assertFalse(SharedUtils.checkCondition("IsWin8"));
            Files.createFile(win8);
            assertTrue(SharedUtils.checkCondition("IsWin8"));
            assertFalse(SharedUtils.checkCondition("IsWin7"), "Windows 8 is not Windows 7");
            assertFalse(SharedUtils.checkCondition("pathexists:" + users), "the prefix is case-sensitive");
            assertFalse(SharedUtils.checkCondition("IsWin10"));
        } finally {
            Files.deleteIfExists(users);
            Files.deleteIfExists(win8);
        }
    }

    @Test
    void groupsComeSortedAndCommentsAndShortLinesAreDropped() throws Exception {
        // 2.9.9 is older than 3.2.0 and still accepted. The CMM line and the line with one bar are
        // dropped. Rows come back sorted by id, with the value split at the semicolon into a
        // fourth field.
        Path script = Installer.write(dir, "setup.izsetup",
                "000|izsetup|2.9.9",
                "020|msg|zwei;b",
                "CMM|note|ignored",
                "x|y",
                "010|msg|eins;a");
        String[][] rows = izsetupReader.getSysSpezSetupFile(script.toString());
        assertEquals(2, rows.length);
        assertEquals(Arrays.asList("010", "msg", "eins", "a"), Arrays.asList(rows[0]));
        assertEquals(Arrays.asList("020", "msg", "zwei", "b"), Arrays.asList(rows[1]));
    }

    @Test
    void olderScriptVersionsAreRead() {
        for (String version : new String[]{"3.2.0", "3.1.9", "2.9.9|note"}) {
            // The test passes only if validateVersion throws for none of these, including a
            // version with a trailing field after a bar.
            izsetupReader.validateVersion(version);
        }
    }

    @Test
    void packFilesAreToldApartFromScripts() throws Exception {
        Path script = Installer.write(dir, "setup.izsetup", "000|izsetup|3.2.0", "010|msg|Hallo");
        Path packs = Installer.write(dir, "packs.izpackage", "000|izsetup|3.2.0", "000|type|packages",
                "010|pack|Basis", "999|note|skipped");
        // With the flag true, a plain script yields no rows and a package file yields its pack
        // rows. The 999 note line is not among them.
        assertEquals(0, izsetupReader.getSysSpezSetupFile(script.toString(), true).length);
        String[][] rows = izsetupReader.getSysSpezSetupFile(packs.toString(), true);
        assertEquals(1, rows.length);
        assertEquals("Basis", rows[0][2]);
    }
}
