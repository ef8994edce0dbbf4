package de.valdafen.izc.InstallPak;

import de.valdafen.izc.InstallPak.legacy.InstallManager;
import de.valdafen.izc.InstallPak.legacy.InstallProgressGui;
import de.valdafen.izc.Swing;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTextArea;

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

    /** Waits until the progress window shows its exit button, and gives its log. */
    static JTextArea waitForEnd(InstallProgressGui progress) {
        Swing.waitFor("the end of the install", () -> Swing.all(progress, JButton.class).stream()
                .anyMatch(b -> b.getText().equals("Beenden") && b.isVisible()), 30000);
        return Swing.find(progress, JTextArea.class);
    }

    static Path write(Path dir, String name, String... lines) throws IOException {
        Path file = dir.resolve(name);
        Files.writeString(file, String.join("\n", lines) + "\n");
        return file;
    }
}
