/*
 * Checks the program registry kept in an SQLite file. Registrations survive a disconnect and
 * reopen, and IDs come back in the order they were registered. A second program with a used ID is
 * refused with BullshitRequestedException, and calls after disconnectRegistry throw that same
 * exception.
 */
package de.valdafen.izc.InstallPak.packageMgr;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class InstallationRegistryTest {

    @TempDir
    Path dir;

    @Test
    void registersListsNamesAndUnregistersPrograms() {
        String db = dir.resolve("registry.sqlite").toString();
        InstallationRegistry registry = new InstallationRegistry(db);
        registry.registerProgram(new Program("app.one", "App One", "uninstall-one.izsetup", "http://localhost/one"));
        registry.registerProgram(new Program("app.two", "App Two", "uninstall-two.izsetup", "http://localhost/two"));
        // Disconnecting and then opening a new registry on the same file shows that the entries
        // were stored in the file, not only held in the object.
        registry.disconnectRegistry();

        registry = new InstallationRegistry(db);
        assertArrayEquals(new String[]{"app.one", "app.two"}, registry.getInstalledProgramIDs());
        assertEquals("App Two", registry.getProgramName("app.two"));
        registry.unregisterProgram("app.one");
        assertArrayEquals(new String[]{"app.two"}, registry.getInstalledProgramIDs());
    }

    @Test
    void refusesDuplicatesAndCallsAfterDisconnect() {
        InstallationRegistry registry = new InstallationRegistry(dir.resolve("registry.sqlite").toString());
        registry.registerProgram(new Program("app", "App", "u.izsetup", ""));
        // The duplicate is refused even though its name differs, and the stored name read
        // afterwards shows the first entry was kept.
        assertThrows(BullshitRequestedException.class,
                () -> registry.registerProgram(new Program("app", "Other", "u.izsetup", "")));
        assertEquals("App", registry.getProgramName("app"));
        registry.disconnectRegistry();
        // After disconnectRegistry, both reading and removing throw instead of working on a closed
        // connection.
        assertThrows(BullshitRequestedException.class, registry::getInstalledProgramIDs);
        assertThrows(BullshitRequestedException.class, () -> registry.unregisterProgram("app"));
    }
}
