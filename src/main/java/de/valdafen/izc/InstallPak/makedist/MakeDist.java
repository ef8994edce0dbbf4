/*
 * Builds a setup distribution under inPath with FileTK.kopierpaste, IZpackage.wrapArchive and
 * ZipUtils. The external jar goes to engine/IZSetup.jar and ZZZ_sfxmod.jar goes into engine,
 * demopackage and predist. Archive paths in bundledata are then paired with the engine and
 * demopackage folders, an izbundle path in predist with bundledata, and a dist jar path with
 * predist. Each later call takes the folder that holds a path named by an earlier call, so the
 * calls must keep this order.
 */
package de.valdafen.izc.InstallPak.makedist;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.IOtools.ZipUtils;
import de.valdafen.izc.tools.IOtools.iZformats.IZpackage;

import java.io.File;

public class MakeDist {

    public static void makeDist(String relID, String inPath, String ExternalInputPath) {

        FileTK.kopierpaste(new File(ExternalInputPath), new File(inPath + File.separator + "engine" + File.separator + "IZSetup.jar"));


        FileTK.kopierpaste(new File(inPath + "/ZZZ_sfxmod.jar"), new File(inPath + "/engine/ZZZ_sfxmod.jar"));
        FileTK.kopierpaste(new File(inPath + "/ZZZ_sfxmod.jar"), new File(inPath + "/demopackage/ZZZ_sfxmod.jar"));
        FileTK.kopierpaste(new File(inPath + "/ZZZ_sfxmod.jar"), new File(inPath + "/predist/ZZZ_sfxmod.jar"));
        IZpackage.wrapArchive(inPath + "/bundledata/iZsetup_inst.jar",
                inPath + "/engine");
        IZpackage.wrapArchive(inPath + "/bundledata/demopaq.jar",
                inPath + "/demopackage");
        new ZipUtils(inPath + "/predist/izsetup.izbundle",
                inPath + File.separator + "bundledata");

        IZpackage.wrapArchive(inPath + "/dist/iZsetup_setup.jar",
                inPath + "/predist");
    }

    public static void main(String[] args) {

        if (args.length == 0) {
            makeDist("FFF", "T:\\icns\\iZs\\decided", "C:/.jenkins/jobs/iZsetup/workspace/dist");
        } else {

            // At least four arguments are needed or this throws ArrayIndexOutOfBoundsException;
            // the build runs twice, for the folder args[2] and then its 64b subfolder, both with
            // the jar args[3].
            makeDist(args[1], args[2], args[3]);
            makeDist(args[1], args[2] + "/64b", args[3]);
        }
    }
}
