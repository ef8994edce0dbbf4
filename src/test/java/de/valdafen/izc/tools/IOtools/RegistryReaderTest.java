/*
 * Points registryReader at a text file through the izc.registry system property and queries keys,
 * values and subkeys from it. Each line holds a full key path, optionally followed by =value; a
 * backslash right before = gives the key's default value, which is asked for as (Standard) and
 * listed with an empty name. Keys that only appear as part of a longer line's path, like Tools and
 * Bin, still count as existing.
 */
package de.valdafen.izc.tools.IOtools;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RegistryReaderTest {

    @TempDir
    Path dir;

    @AfterEach
    void forgetRegistry() {
        // Clearing the property keeps this test's file path from reaching later tests in the same
        // JVM.
        System.clearProperty("izc.registry");
    }

    @Test
    void readsKeysValuesAndSubkeys() throws Exception {
        Path registry = dir.resolve("registry.txt");
        Files.writeString(registry, String.join("\n",
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App",
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App\\Path=C:\\Program Files\\App",
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App\\=default",
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\Tools\\Bin\\Version=2"));
        // Set only after the file is written, since the reader takes its source file from this
        // property.
        System.setProperty("izc.registry", registry.toString());
        assertTrue(registryReader.checkExistenceOfRegKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme"));
        // Bin has no line of its own; it exists only as part of a value line's path.
        assertTrue(registryReader.checkExistenceOfRegKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\Tools\\Bin"));
        assertFalse(registryReader.checkExistenceOfRegKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Other"));
        // The same path under another hive is a different key.
        assertFalse(registryReader.checkExistenceOfRegKey("HKEY_CURRENT_USER\\SOFTWARE\\Acme"));
        assertTrue(registryReader.checkExistenceOfRegKeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App\\Path"));
        assertFalse(registryReader.checkExistenceOfRegKeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App\\Missing"));
        assertEquals("C:\\Program Files\\App", registryReader.getContentOfKeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App\\Path"));
        // (Standard) selects the entry written with an empty name before =.
        assertEquals("default", registryReader.getContentOfKeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App\\(Standard)"));
        assertNull(registryReader.getContentOfKeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App\\Missing"));
        // Only direct children, in order of first appearance: Bin lies below Tools and is not
        // listed.
        assertArrayEquals(new String[]{"App", "Tools"}, registryReader.getSubKeys("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme"));
        // The empty string is the name of the default entry.
        assertArrayEquals(new String[]{"Path", ""}, registryReader.getSubKeyEntrys("HKEY_LOCAL_MACHINE\\SOFTWARE\\Acme\\App"));
        // An unknown key gives null, not an empty array.
        assertNull(registryReader.getSubKeys("HKEY_LOCAL_MACHINE\\SOFTWARE\\Other"));
    }
}
