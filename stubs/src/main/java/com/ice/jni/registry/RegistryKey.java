/*
 * Reads keys and values by rescanning the text lines Registry returns on every call instead of the
 * Windows registry, so edits to that file show at once, and it offers no way to write a key or
 * value.
 */
package com.ice.jni.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Stand-in for a key of the JNI Windows registry library, over the lines Registry reads. Names
 * compare ignoring case, as in the Windows registry.
 */
public class RegistryKey {

    private final String path;

    RegistryKey(String path) {
        this.path = path;
    }

    public RegistryKey openSubKey(String subKey) {
        String sub = path + "\\" + subKey;
        for (String line : Registry.lines()) {
            String key = keyOf(line);
            if (key.equalsIgnoreCase(sub) || key.toLowerCase().startsWith(sub.toLowerCase() + "\\")) {
                return new RegistryKey(sub);
            }
        }
        throw new NoSuchElementException("no registry key " + sub);
    }

    public String getValue(String valueName) {
        return getStringValue(valueName);
    }

    public String getStringValue(String valueName) {
        for (String line : Registry.lines()) {
            int eq = line.indexOf('=');
            if (eq > 0 && keyOf(line).equalsIgnoreCase(path) && nameOf(line).equalsIgnoreCase(valueName)) {
                return line.substring(eq + 1);
            }
        }
        throw new NoSuchElementException("no registry value " + path + "\\" + valueName);
    }

    public int getNumberSubkeys() {
        return subKeys().size();
    }

    public String regEnumKey(int index) {
        return subKeys().get(index);
    }

    public int getNumberValues() {
        return valueNames().size();
    }

    public String regEnumValue(int index) {
        return valueNames().get(index);
    }

    /**
     * The key a line names: the line itself, or for a value everything before its name.
     */
    private static String keyOf(String line) {
        int eq = line.indexOf('=');
        return eq < 0 ? line : line.substring(0, line.lastIndexOf('\\', eq));
    }

    private static String nameOf(String line) {
        int eq = line.indexOf('=');
        return line.substring(line.lastIndexOf('\\', eq) + 1, eq);
    }

    private List<String> subKeys() {
        List<String> names = new ArrayList<>();
        String prefix = path.toLowerCase() + "\\";
        for (String line : Registry.lines()) {
            String key = keyOf(line);
            if (key.toLowerCase().startsWith(prefix)) {
                String child = key.substring(prefix.length()).split("\\\\")[0];
                if (!names.contains(child)) {
                    names.add(child);
                }
            }
        }
        return names;
    }

    private List<String> valueNames() {
        List<String> names = new ArrayList<>();
        for (String line : Registry.lines()) {
            if (line.indexOf('=') > 0 && keyOf(line).equalsIgnoreCase(path)) {
                names.add(nameOf(line));
            }
        }
        return names;
    }
}
