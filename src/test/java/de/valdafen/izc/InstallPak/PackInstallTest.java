/*
 * Covers legacy .izpackage files. packFile writes two pipe-separated .izsetup scripts and a
 * package file of id|key|value lines, where pack 020 requires 010 and waits for a disk folder. Two
 * tests start Main with --pack and follow the selection window or the silent run through to the
 * copied files. The other tests query PackManager directly on the same file. Windows are closed
 * after each test so that the next Swing.window lookup finds its own.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.InstallPak.legacy.InstallProgressGui;
import de.valdafen.izc.InstallPak.legacy.PackManager;
import de.valdafen.izc.InstallPak.legacy.PackagerGUI;
import de.valdafen.izc.Swing;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Legacy package files: the pack selection window, the silent pack install and PackManager's
 * rules.
 */
class PackInstallTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() {
        Swing.closeAll();
    }

    /** Two packs, Zusatz needing Basis and waiting for a disk folder first. */
    private Path packFile(String... extraLines) throws Exception {
        // data.txt is the copy source of both scripts and the detectInstall target in a later
        // test. disk2 must exist for the waitdisk step to pass.
        Files.writeString(dir.resolve("data.txt"), "data");
        Files.createDirectories(dir.resolve("disk2"));
        for (String pack : new String[]{"base", "extra"}) {
            Installer.write(dir, pack + ".izsetup",
                    "000|izsetup|3.2.0",
                    "010|grp|" + pack,
                    "010|msg|Kopiere " + pack,
                    "010|exec|Copy:" + dir.resolve("data.txt") + ">" + dir.resolve("out/" + pack + ".txt"));
        }
        String[] lines = {
            "000|izsetup|3.2.0",
            "000|type|packages",
            "010|pack|Basis",
            "010|Description|Die Grunddateien",
            "010|packfile|" + dir.resolve("base.izsetup"),
            "020|pack|Zusatz",
            "020|Description|Zusatzdateien",
            "020|req|010",
            "020|waitdisk:Disk 2|" + dir.resolve("disk2"),
            "020|packfile|" + dir.resolve("extra.izsetup")};
        // Extra lines go after the fixed ones. For example, "030|pack|Solo" adds a third pack with
        // no req.
        String[] all = Arrays.copyOf(lines, lines.length + extraLines.length);
        System.arraycopy(extraLines, 0, all, lines.length, extraLines.length);
        return Installer.write(dir, "packs.izpackage", all);
    }

    /**
     * Selects the row and sends a click with the given count on the event thread. In the test
     * below a double click toggles a pack, and a single click shows its name in a label.
     */
    private static void clickRow(JTable table, int row, int clicks) {
        Swing.onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, clicks, false));
        });
    }

    @Test
    void packSelectionSchedulesAndInstallsPacksInOrder() throws Exception {
        Path packs = packFile();
        Installer.start("-file", packs.toString(), "--pack");
        PackagerGUI window = Swing.window(PackagerGUI.class);
        JTable table = Swing.find(window, JTable.class);
        // Column 1 holds the state text, and Zusatz starts scheduled.
        assertEquals("Wird installiert", Swing.edt(() -> table.getValueAt(1, 1)));

        // Dropping Basis also drops Zusatz, whose state then names the missing parent.
        clickRow(table, 0, 2);
        assertEquals("Abgew\u00e4hlt", Swing.edt(() -> table.getValueAt(0, 1)));
        assertEquals("Basis ben\u00f6tigt", Swing.edt(() -> table.getValueAt(1, 1)));
        clickRow(table, 1, 1);
        assertTrue(Swing.edt(() -> Swing.all(window, JLabel.class).stream().anyMatch(l -> l.getText().equals("Zusatz"))));

        // Basis goes back on before Zusatz is toggled. This matches PackManager's rule, tested
        // below, that a pack cannot be scheduled while its requirement is off.
        clickRow(table, 0, 2);
        clickRow(table, 1, 2);
        assertEquals("Wird installiert", Swing.edt(() -> table.getValueAt(1, 1)));
        Swing.click(window, "Installation starten");
        Installer.waitForEnd(Swing.window(InstallProgressGui.class));
        assertEquals("data", Files.readString(dir.resolve("out/base.txt")));
        assertEquals("data", Files.readString(dir.resolve("out/extra.txt")));
    }

    @Test
    void silentPackInstallRunsEveryPack() throws Exception {
        Path packs = packFile();
        Installer.start("-file", packs.toString(), "--silent", "--pack");
        Installer.waitForEnd(Swing.window(InstallProgressGui.class));
        assertTrue(Files.exists(dir.resolve("out/base.txt")));
        assertTrue(Files.exists(dir.resolve("out/extra.txt")));
    }

    @Test
    void dependenciesDecideWhatCanBeScheduled() throws Exception {
        // PackManager is used here without a window. Dependencies come back as ids, and a pack
        // with no req reports the text "none".
        PackManager pm = new PackManager();
        pm.loadPackageData(packFile("030|pack|Solo").toString());
        assertEquals("010", pm.packDependency("020"));
        assertEquals("none", pm.packDependency("030"));
        assertTrue(pm.packIsInstallable("020"));
        // For the scheduled 020, the one-argument form is true and the form with true is false.
        assertFalse(pm.packIsInstallable("020", true), "a scheduled pack blocks itself when asked to");

        pm.setPackInstallState("010", false);
        assertFalse(pm.packIsScheduled("020"), "a pack whose dependency is dropped is dropped too");
        assertFalse(pm.packIsInstallable("020"));
        // Asking to schedule 020 while 010 is off has no effect. Solo has no dependency and stays
        // scheduled throughout.
        pm.setPackInstallState("020", true);
        assertFalse(pm.packIsScheduled("020"));
        assertTrue(pm.packIsScheduled("030"));

        pm.setPackInstallState("010", true);
        pm.setPackInstallState("020", true);
        // The queue keeps pack order and puts the waitdisk entry, folder then label after a bar,
        // just before the pack file that waits on it.
        pm.createQueue();
        assertEquals(Arrays.asList(
                "packfile:" + dir.resolve("base.izsetup"),
                "waitdisk:" + dir.resolve("disk2") + "|Disk 2",
                "packfile:" + dir.resolve("extra.izsetup")), Arrays.asList(pm.getQueue()));
    }

    @Test
    void detectedPacksCountAsInstalledAndSatisfyDependencies() throws Exception {
        PackManager pm = new PackManager();
        // A detectInstall line appended to id 010 makes Basis count as installed, because data.txt
        // exists. An installed pack is not scheduled, yet Zusatz can still be scheduled on top of
        // it.
        pm.loadPackageData(packFile("010|detectInstall|File://" + dir.resolve("data.txt")).toString());
        assertTrue(pm.packIsInstalled("010"));
        assertFalse(pm.packIsScheduled("010"));
        pm.setPackInstallState("020", true);
        assertTrue(pm.packIsScheduled("020"), "an installed dependency needs no scheduling");
    }
}
