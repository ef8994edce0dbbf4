/*
 * Starts the installer by sending standard output and error into log file streams and pointing the
 * native library path at the directory the code runs from. It then reads the command line to
 * either run the distribution builder, print usage, or open one window. Parsed options are kept in
 * public static fields (silentMode, packMode, isBundle, filePath), along with a centered window
 * origin, so other classes can read them. The window is built on the Swing event thread after the
 * look and feel is set.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.InstallPak.legacy.InstallManager;
import de.valdafen.izc.InstallPak.legacy.InstallProgressGui;
import de.valdafen.izc.InstallPak.legacy.PackManager;
import de.valdafen.izc.InstallPak.legacy.PackagerGUI;
import de.valdafen.izc.InstallPak.makedist.MakeDist;
import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.IOtools.LogStream;
import de.valdafen.izc.tools.UiToolz.BootStrap;
import de.valdafen.izc.tools.UiToolz.UiTools;
import de.valdafen.izc.tools.baseTools.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;

import javax.swing.UIManager;

public class Main {

    /**
     * Set by --silent; together with packMode it chooses between an unattended progress window and
     * an interactive window.
     */
    public static boolean silentMode = false;

    public static boolean packMode = false;
    /**
     * Set to the path that follows -file or -bundle before the event-thread task is queued, which
     * reads it from there.
     */
    public static String filePath = "";

    public static String baseDir = "";

    public static boolean diskMode = false;
    public static boolean isBundle = false;

    /**
     * Stays -1 until main computes the centered origin.
     */
    public static int topleft_coords_x = -1;
    public static int topleft_coords_y = -1;
    /**
     * Null until main stores the raw arguments.
     */
    private static String[] pargs;

    public static String[] getArgs() {
        return pargs;
    }

    public static void main(String[] args) {
        PrintStream psOut = null;
        // Held so that finally can close the first log stream if setup fails or main returns
        // early.
        try {
            psOut = new LogStream(new BufferedOutputStream(
                    new FileOutputStream(new File("iZs.log"))), true, System.out);

            System.setOut(psOut);
            PrintStream psOut2 = new LogStream(new BufferedOutputStream(
                    new FileOutputStream(new File("iZs-e.log"))), true, System.err);
            System.setErr(psOut2);
            pargs = args; //intialisiert Programm-Argument Persistenter Speicher
            String libpath = "";
            try {
                // Passes the path of this class's code source to FileTK.getFilePath; if the URI
                // cannot be parsed, libpath stays empty.
                libpath = FileTK.getFilePath(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getPath());
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
            System.setProperty("java.library.path", libpath);
            try {
                // Clearing ClassLoader's cached sys_paths makes the next native library load read
                // java.library.path again. On runtimes without that field, the exception is
                // printed and the new property does not affect loading.
                Field fieldSysPath = ClassLoader.class
                        .getDeclaredField("sys_paths");
                fieldSysPath.setAccessible(true);
                fieldSysPath.set(null, null);
            } catch (NoSuchFieldException | SecurityException | IllegalAccessException ex) {
                ex.printStackTrace();
            }

            // Only recognised as the first argument; it exits before any window or log of options.
            if (args.length > 0 && args[0].equals("--makedist")) {
                MakeDist.main(args);
                System.exit(0);
            }

            // Centers an 852 by 331 area; on a 1920 by 1080 screen x is 960 - 426 = 534 and y is
            // 540 - 165 = 375, since 331 / 2 truncates.
            Main.topleft_coords_x = (UiTools.getScreenRes()[0] / 2) - (852 / 2);

            Main.topleft_coords_y = (UiTools.getScreenRes()[1] / 2) - (331 / 2);

            for (int i = 0; i < args.length; i++) {
                System.err.println(i + "|" + args[i]);
            }

            String file = "";
            boolean enableFile = false;
            // With fewer than two arguments no file is taken, so enableFile stays false and the
            // usage text is printed.
            if (args.length > 1) {
                if (args[0].equals("-file")) {
                    file = args[1];
                    enableFile = true;
                }
                // This is a separate if, so a -file run takes the else branch and clears isBundle.
                if (args[0].equals("-bundle")) {
                    file = args[1];
                    Main.isBundle = true;
                    enableFile = true;

                } else {
                    Main.isBundle = false;
                }
                // Options are read in order, so when both --silent and --pack are given, the later
                // one decides packMode. --silent sets it from whether the file read as a package
                // file yields rows; --pack always sets it true.
                for (String arg : args) {
                    if (arg.equals("--silent")) {
                        silentMode = true;
                        if (izsetupReader.getSysSpezSetupFile(file, true).length > 0) {
                            packMode = true;
                        } else {
                            packMode = false;
                        }
                    }
                    if (arg.equals("--pack")) {
                        packMode = true;
                    }
                }
            }
            // Returning here reaches finally with psOut still set, so the output log stream is
            // closed after the usage text.
            if (!enableFile) {
                System.out.println("Usage help for iZsetup CLI");
                System.out.println("izsetup [-file|-bundle] <path> <options>");
                System.out.println("-file for izsetup  or izpackage (requires --pack option to use izpackage");
                System.out.println("--pack file is packfile");
                System.out.println("--silent unattended mode");
                return;
            }
            Tools.DebugHelperPrint(file, true, "iZsetup.enableCoreDebug");
            Tools.DebugHelperPrint("isBundle+|+packMode+|+silentMode", true, "iZsetup.enableCoreDebug");
            Tools.DebugHelperPrint(Main.isBundle + "|" + packMode + "|" + silentMode, true, "iZsetup.enableCoreDebug");

            // Only plain setup files are handed to InstallManager here; bundles and package files
            // are opened later by their own windows.
            if (!Main.isBundle && !packMode) {
                InstallManager.Main.setInstallScript(file);
            }
            filePath = file;
            // A failure is ignored and Swing keeps its default look and feel.
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            }

            java.awt.EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    System.err.println(packMode + "|" + silentMode);
                    // Pack without silent opens the packager; silent opens a progress window over
                    // a queue; otherwise a bundle gets verification and anything else gets mode
                    // selection.
                    if (packMode && !silentMode) {
                        new BootStrap(new PackagerGUI());
                    } else {
                        if (silentMode) {
                            if (!packMode) {
                                InstallManager.Main.createQueue(); //Vorbereitung des Queues
                                new BootStrap(new InstallProgressGui());
                            } else { //packMode
                                // Package data must be loaded before createQueue, and the queue
                                // built from it is passed to the progress window.
                                PackManager p = new PackManager();
                                p.loadPackageData(filePath);
                                p.createQueue();
                                new BootStrap(new InstallProgressGui(p.getQueue()));
                            }
                        } else {
                            if (Main.isBundle) {
                                new BootStrap(new BundleVerifyGui(filePath));
                            } else {
                                new BootStrap(new ModeSelectionGUI());

                            }
                        }
                    }
                }
            });
            // the windows keep writing to the log, so it stays open
            psOut = null;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (psOut != null) {
                psOut.close();
            }

        }
    }
}
