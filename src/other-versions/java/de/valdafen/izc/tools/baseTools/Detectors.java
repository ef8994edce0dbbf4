package de.valdafen.izc.tools.baseTools;

import de.valdafen.izc.tools.IOtools.FileTK;

import java.util.prefs.Preferences;

/**
 * Identifies Windows versions by whether marker directories exist.
 */
public class Detectors {

    public static boolean detectIsWin8() {
        boolean ret = false;
        return FileTK.checkDirExist("C:\\Users\\Default\\appdata\\Local\\Microsoft\\windows\\WinX");
    }

    public static boolean detect64bitWinon7and8() {
        // the folder at the root of the system drive, whatever the working directory
        return FileTK.checkDirExist("C:\\Program Files (x86)");
    }

    public static boolean detectWInXP() {
        return FileTK.checkDirExist("C:\\WINDOWS\\Help\\Tours");
    }

    public static boolean detectWin7() {
        // Win7 here means "C:\Users" exists and the Win8 marker does not.
        return FileTK.checkDirExist("C:\\Users") && !detectIsWin8();
    }

    /**
     * Any exception from writing or flushing counts as no admin rights.
     */
    public static boolean detectisAdmin() {
        Preferences prefs = Preferences.systemRoot();
        try {
            // writing to the system preferences only succeeds with admin rights
            prefs.put("foo", "bar");
            prefs.remove("foo");
            prefs.flush();
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
