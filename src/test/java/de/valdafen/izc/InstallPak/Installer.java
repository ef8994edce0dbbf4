package de.valdafen.izc.InstallPak;

import de.valdafen.izc.InstallPak.legacy.InstallManager;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the installer as its command line does, and writes the files it reads.
 */
final class Installer {

    private Installer() {
    }

    /** Main.main with fresh start state; it redirects the standard streams, which come back after. */
    static void start(String... args) {
        Main.silentMode = false;
        Main.packMode = false;
        Main.isBundle = false;
        InstallManager.Main = new InstallManager();
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    static Path write(Path dir, String name, String... lines) throws IOException {
        Path file = dir.resolve(name);
        Files.writeString(file, String.join("\n", lines) + "\n");
        return file;
    }
}
