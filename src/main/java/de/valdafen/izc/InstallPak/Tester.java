/*
 * Extracts one fixed zip archive to disk through ZipFileHandler, passing null for both arguments.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.ZipFileHandler;

public class Tester
{

    public static void main(String[] args)
    {
        new ZipFileHandler("D:\\zip\\burnme2\\PSPDevsrc1.zip").extractAllToDiskWithMonitoringProgressbar(null, null);
    }
}
