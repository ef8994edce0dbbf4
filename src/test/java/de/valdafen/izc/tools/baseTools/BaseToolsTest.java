/*
 * Tests small base helpers: TimeoutManager running its callback and ending a child JVM, or doing
 * nothing once disarmed; Detectors looking for Windows marker paths on C:; and HLTools printing
 * debug lines to System.err only when a preference allows it, plus removing elements from an
 * array.
 */
package de.valdafen.izc.tools.baseTools;

import de.valdafen.izc.ChildJvm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BaseToolsTest {

    @TempDir
    Path dir;

    /**
     * Main class for the child JVM: a timeout of 1 must run out well before the 10000 ms sleep
     * ends, so "not ended" printed means the JVM was not stopped.
     */
    public static class Timeout {
        public static void main(String[] args) throws Exception {
            new TimeoutManager(1, () -> System.out.println("callback ran")).start();
            Thread.sleep(10000);
            System.out.println("not ended");
        }
    }

    @Test
    void timeoutRunsItsCallbackAndEndsTheJvmUnlessDisarmed() throws Exception {
        // Run in its own JVM because the timeout ends the whole JVM it runs in.
        ChildJvm child = ChildJvm.run(dir.toFile(), Map.of(), Timeout.class);
        // The JVM the timeout ends is expected to leave with exit code 0, after the callback's
        // line.
        assertEquals(0, child.exitCode);
        assertTrue(child.output.contains("callback ran"), child.output);
        assertFalse(child.output.contains("not ended"), child.output);

        AtomicBoolean ran = new AtomicBoolean();
        // A timeout of 0 would fire at once; disarming before start keeps the callback from
        // running.
        TimeoutManager disarmed = new TimeoutManager(0, () -> ran.set(true));
        disarmed.disarm();
        disarmed.start();
        // Waits at most 5 s for the disarmed thread to finish.
        disarmed.join(5000);
        assertFalse(ran.get());
    }

    @Test
    void detectorsLookForTheWindowsMarkers() throws Exception {
        // A relative path made in the working folder, written with a lower-case "files" unlike the
        // marker on C:.
        Path relative = Path.of("Program files (x86)");
        Path x86 = Path.of("C:\\Program Files (x86)");
        // A file is made here, not a folder, and that is enough for the XP check.
        Path xp = Path.of("C:\\WINDOWS\\Help\\Tours");
        try {
            Files.createDirectory(relative);
            assertFalse(Detectors.detect64bitWinon7and8(), "the folder is looked for on C:, not in the working folder");
            Files.createDirectory(x86);
            Files.createFile(xp);
            assertTrue(Detectors.detect64bitWinon7and8());
            assertTrue(Detectors.detectWInXP());
            assertTrue(Detectors.detectisAdmin(), "a file can be made in the working directory");
        } finally {
            // Removes the markers so later runs and other tests start without them.
            Files.deleteIfExists(relative);
            Files.deleteIfExists(x86);
            Files.deleteIfExists(xp);
        }
    }

    @Test
    void hlToolsPrintsOnlyWhatItsPreferenceAllows() {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Captures System.err; autoflush true so buf holds every line by the time it is read.
        System.setErr(new PrintStream(buf, true));
        try {
            Preferences.userRoot().put("Toolkit.testDebug", "true");
            // true makes printing depend on the preference named last, which is set to "true"
            // here.
            HLTools.DebugHelperPrint("shown", true, "Toolkit.testDebug");
            Preferences.userRoot().remove("Toolkit.testDebug");
            // The preference is gone now, so this debug-only line is dropped.
            HLTools.DebugHelperPrint("hidden", true, "Toolkit.testDebug");
            // false prints whatever the preference says.
            HLTools.DebugHelperPrint("always", false, "Toolkit.testDebug");
        } finally {
            // Restored in finally, so a failing call cannot leave System.err redirected.
            System.setErr(err);
        }
        assertEquals("shown" + System.lineSeparator() + "always" + System.lineSeparator(), buf.toString());
        // Removing 1 element from the front of three leaves {2, 3}.
        assertArrayEquals(new Object[]{2, 3}, HLTools.truncateArray(new Object[]{1, 2, 3}, 1, false));
        // Removing the only element throws instead of returning an empty array.
        assertThrows(IllegalArgumentException.class, () -> HLTools.truncateArray(new Object[]{1}, 1, false));
    }
}
