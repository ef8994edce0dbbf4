package com.ice.jni.registry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JNI Windows registry library. The registry is read from the text file named by
 * the system property izc.registry: one line per key (HKEY_...\Key\Sub) or per value
 * (HKEY_...\Key\Sub\Name=data). Without that file the registry is empty.
 */
public class Registry {

    public static RegistryKey getTopLevelKey(String hive) {
        return new RegistryKey(hive);
    }

    static List<String> lines() {
        String file = System.getProperty("izc.registry");
        if (file == null) {
            return new ArrayList<>();
        }
        try {
            return Files.readAllLines(Paths.get(file));
        } catch (IOException ex) {
            return new ArrayList<>();
        }
    }
}
