/*
 * Static helpers that answer yes or no to a condition string or a detection string by checking the
 * Windows version, a path on disk or the registry.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.IOtools.registryReader;
import de.valdafen.izc.tools.baseTools.Detectors;

public class SharedUtils {

    private SharedUtils() {
    }
    /**
     * OS keywords match case-insensitively, and each is tried only while no earlier check has
     * succeeded; the prefixes are case-sensitive, and any other string returns false.
     */
    public static boolean checkCondition(String mandat) {
        boolean conditionsClear = false;

        if (mandat.equalsIgnoreCase("IsWin8")) {
            conditionsClear = Detectors.detectIsWin8();
        }
        if (mandat.equalsIgnoreCase("Is64Bit") && !conditionsClear) {
            conditionsClear = Detectors.detect64bitWinon7and8();
        }
        if (mandat.equalsIgnoreCase("IsWinXP") && !conditionsClear) {
            conditionsClear = Detectors.detectWInXP();
        }
        if (mandat.equalsIgnoreCase("IsWin7") && !conditionsClear) {
            conditionsClear = Detectors.detectWin7();
        }
        if (mandat.startsWith("PathExists:")) {
            // 11 is the length of "PathExists:", so "PathExists:C:\Tools" checks C:\Tools.
            conditionsClear = FileTK.checkDirExist(mandat.substring(11));
        }
        if (mandat.startsWith("RegKeyExists:")) {
            // 13 skips "RegKeyExists:"; the rest is tried first as a key and then as a value
            // entry.
            conditionsClear = registryReader.checkExistenceOfRegKey(mandat.substring(13));
            if (!conditionsClear) {
                conditionsClear = registryReader.checkExistenceOfRegKeyEntry(mandat.substring(13));
            }
        }
        return conditionsClear;
    }

    public static boolean detectInstall(String detecString) {
        if (detecString.substring(0, 7).equalsIgnoreCase("File://")) {
            String detecpart = detecString.substring(7);
            if (FileTK.checkDirExist(detecpart)) {
                return true;
            }
        }
        if (detecString.substring(0, 6).equalsIgnoreCase("Reg://")) {
            String detecpart = detecString.substring(6);
            if (registryReader.checkExistenceOfRegKey(detecpart) || registryReader.checkExistenceOfRegKeyEntry(detecpart)) {
                return true;
            }
        }
        return false;
    }
}
