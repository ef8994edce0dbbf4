package de.valdafen.izc.tools.WinToolz;

import java.io.IOException;

/**
 * Commands that need the Windows host.
 */
public class Commands {

    protected Commands() {
    }

    /**
     * Starts program with args elevated: PowerShell's Start-Process with the verb RunAs brings up
     * the UAC prompt. Returns once the request is handed over.
     */
    public static void executeAsAdministrator(String program, String args) {
        String command = "Start-Process -FilePath '" + program.replace("'", "''")
                + "' -ArgumentList '" + args.replace("'", "''") + "' -Verb RunAs";
        try {
            new ProcessBuilder("powershell", "-NoProfile", "-Command", command).inheritIO().start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
