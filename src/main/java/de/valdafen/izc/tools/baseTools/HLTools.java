package de.valdafen.izc.tools.baseTools;

import java.util.prefs.Preferences;

/**
 * High&shy;level tools for debugging and other tasks...
 *
 */
public class HLTools {

    /**
     * Prints msg to STDERR, unless dbgonly is set and the user preference debugEnablePreference is not "true".
     *
     * @param msg                    Message to print.
     * @param dbgonly                If true, only print when the debug preference is enabled.
     * @param debugEnablePreference  Set to something like "Toolkit.enableFinerDebug".
     */
    public static void DebugHelperPrint(String msg, boolean dbgonly, String debugEnablePreference) {
        // The preference is read on every call. A missing key counts as "false", and only "true"
        // in any letter case enables output.
        if (dbgonly) {
            boolean rtvl = Boolean.valueOf(Preferences.userRoot().get(debugEnablePreference, "false"));
            if (!rtvl) {
                return;
            }
        }
        System.err.println(msg);
    }

    /**
     * Removes specified number of items from an Array. Throws IllegalArgumentException if fewer than one item would remain.
     *
     * @param toTrunc   Array to shorten.
     * @param number    Number of items to be removed.
     * @param fromBack  If true, truncates array from behind.
     * @return the shortened array
     */
    public static Object[] truncateArray(Object[] toTrunc, int number, boolean fromBack) {
        // At least one item must remain. For length 5, a number of 4 leaves one item, and a number
        // of 5 throws.
        if (toTrunc.length - number < 1) {
            throw new IllegalArgumentException("Shortened Array to zero or lower!!!");
        }
        Object[] out = new Object[toTrunc.length - number];

        // For [a,b,c,d] with number 1, fromBack gives [a,b,c]; otherwise the result is [b,c,d].
        if (fromBack) {
            for (int i = 0; i < (toTrunc.length - number); i++) {
                out[i] = toTrunc[i];
            }
        } else {
            for (int i = 0; i < (toTrunc.length - number); i++) {
                int j = i+number;
                out[i] = toTrunc[j];
            }
        }
        return out;
    }
}
