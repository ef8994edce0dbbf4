/*
 * Opens a zip archive when constructed and reads from it in two ways: it extracts every file entry
 * into a directory while moving a progress bar through thousandths, or it returns a single entry
 * as bytes or as a string. CreateZipFile instead writes a new archive to the same path, built from
 * a list of files. The open ZipFile and the stored path are the only state that calls share.
 * unload closes the archive, so reading calls must come before it.
 */
package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.baseTools.Tools;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JProgressBar;

public class ZipFileHandler {

	/**
	 * Stays null when the constructor cannot open the path, and every reading method dereferences
	 * it.
	 */
	private ZipFile zipFile;

	/**
	 * Holds the constructor's path; CreateZipFile writes its output archive to this location.
	 */
	String zfl = "";

	public ZipFileHandler(String zipFileLocation) { // Konstruktor mit dem
		// Pfad zur Zip-Datei
		zfl = zipFileLocation;
		// An open failure is only logged, so construction succeeds either way.
		try {
			zipFile = new ZipFile(zipFileLocation); // Zip-Datei initialisieren;
		} catch (IOException e) {
			Tools.DebugHelperPrint("Unable to load zip file at location: "
					+ zipFileLocation, true, "Toolkit.enableCoreDebug");
		}
	}

	public void extractAllToDiskWithMonitoringProgressbar(String outDir,
			JProgressBar monitorBar) {
		// Für jeden verfügbaren Entry ein File in outDir erstellen
		if (monitorBar == null) {
			// An unattached bar lets the implementation call setValue unconditionally.
			monitorBar = new JProgressBar();
		} // Dummy anlegen
		extractAllToDiskWithMonitoringProgressbarImpl(outDir, monitorBar);
	}

	/**
	 * This is a field and not a local because the anonymous Runnable posted to the event thread
	 * reads it; it keeps its last value between calls on the same handler.
	 */
	private int promlilleDone = 0;

	private void extractAllToDiskWithMonitoringProgressbarImpl(String outDir,
			JProgressBar monitorBar) {
		// Rohdaten speichern
		ArrayList<ZipEntry> data = new ArrayList<ZipEntry>();
		// Entries are copied into a list because they are walked twice: once to sum sizes and once
		// to copy.
		Enumeration<ZipEntry> tmp = (Enumeration<ZipEntry>) zipFile.entries(); // Einträge iterieren
		while (tmp.hasMoreElements()) {
			data.add(tmp.nextElement());
		}
		long completeSize = 0;
		long bytesRead = 0;
		for (ZipEntry entry : data) {
			// The sum of uncompressed sizes is the denominator for all progress values.
			completeSize += entry.getSize();
		} // Gesamtgröße bestimmen
		Tools.DebugHelperPrint(completeSize + "", true,
				"Toolkit.enableZipDebug");
		monitorBar.setMinimum(0);
		// Progress runs in thousandths, from 0 to 1000.
		monitorBar.setMaximum(1000);
		monitorBar.setValue(0);
		each_zipEntry: for (ZipEntry entry : data) {
			// Für jeden verfügbaren Entry ein File in outDir erstellen
			if (entry.isDirectory()) {
				// Directory entries produce no output here.
				continue each_zipEntry;
			}
			try {
				String path = entry.getName(); // Pfad erstellen
				// Any entry whose name has a ".." segment is skipped and logged, and extraction
				// goes on with the next entry.
				if (!isWithinTargetDir(path)) {
					Tools.DebugHelperPrint("Skipping zip entry outside of target directory: "
							+ path, true, "Toolkit.enableCoreDebug");
					continue each_zipEntry;
				}
				// Output paths are outDir and the entry name joined with a backslash.
				File trg = new File(outDir + "\\" + path); // File anlegen
				FileTK.ensuredirExistence(trg); // Verzeichnisstruktur
				// sicherstellen
				FileOutputStream fos = new FileOutputStream(trg); // Ausgabestrom initalisieren
				trg.createNewFile(); // Zieldatei erzeugen
				Tools.DebugHelperPrint(path, true, "Toolkit.enableZipDebug");
				// Einlesen der Zip-Datei
				BufferedInputStream bis; // Eingabestrom initalisieren
				bis = new BufferedInputStream(zipFile.getInputStream(entry));
				byte[] buffer = new byte[2048]; // Puffer-Größe
				int chunkSize = 0; // Stückgröße
				int bytesSinceLastPbarUpdate = 0;
				// es counts the bytes still to read: full 2048-byte chunks while more than 2048
				// remain, then one final chunk of the rest, e.g. 5000 bytes gives 2048, 2048 and
				// 904; 4096 gives 2048 and 2048.
				long es = entry.getSize();
				boolean contcopy = true;
				while (contcopy) {
					if (es > 2048) {
						buffer = new byte[2048];
						es -= 2048;
					} else {
						buffer = new byte[(int) es];
						contcopy = false;
					}
					chunkSize = bis.read(buffer, 0, buffer.length);
					fos.write(buffer);
					bytesRead += chunkSize;
					Tools.DebugHelperPrint(bytesRead + "", true,
							"Toolkit.enableZipDebug");

					bytesSinceLastPbarUpdate += chunkSize;
					Tools.DebugHelperPrint(bytesSinceLastPbarUpdate + "", true,
							"Toolkit.enableZipDebug");
					// Overall permille across all entries, e.g. 250000 of 1000000 bytes gives 250.
					promlilleDone = (int) (((float) bytesRead / completeSize) * 1000);
					// The bar is updated only after more than 100000 bytes since the last post,
					// and the update runs on the event dispatch thread; it only ever raises the
					// value.
					if (bytesSinceLastPbarUpdate > 100000) {
						Tools.DebugHelperPrint(promlilleDone + "", true,
								"Toolkit.enableZipDebug");

						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() { // In EDT updaten
								if (promlilleDone > monitorBar.getValue()) {
									monitorBar.setValue(promlilleDone); // Anzeige forcieren
								}
							}
						});
						bytesSinceLastPbarUpdate = 0;
					}
				}
				// After each entry the bar is set directly from the calling thread.
				monitorBar.setValue(promlilleDone);
				bytesSinceLastPbarUpdate = 0;
				bis.close();
				fos.close();
			} catch (IOException e) {
				Tools.DebugHelperPrint("fickfotze", true,
						"Toolkit.enableCoreDebug");
				e.printStackTrace();
			}
		}
	}

	private static boolean isWithinTargetDir(String entryName) {
		// Splits on both slash and backslash and rejects only exact ".." segments, e.g. "a/../b"
		// is rejected but "a..b/c" passes.
		for (String segment : entryName.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes with the platform default charset. Like getEntry, it returns null when the entry is
	 * missing.
	 */
	public String getStringEntry(String filePath) { // Eintrag als String
		byte[] tempdata = getEntry(filePath); // Eintrag holen
		if (tempdata == null) {
			return null;
		}
		return new String(tempdata); // Eintrag als String
	}

	/**
	 * Reads the whole entry into an array sized from getSize, using the same chunking as
	 * extraction. It returns null when the entry is missing or reading throws an IOException.
	 */
	public byte[] getEntry(String filePath) { // Eintrag wird als Byte[]
		// zurück gegeben
		ZipEntry entry = zipFile.getEntry(filePath); // Eintrag wird gesucht
		if (entry == null) {
			Tools.DebugHelperPrint("No zip entry found at: " + filePath, true,
					"Toolkit.enableCoreDebug");
			return null;
		}
		int entrySize = (int) entry.getSize();
		BufferedInputStream bis;
		try {
			bis = new BufferedInputStream(zipFile.getInputStream(entry));
			byte[] finalByteArray = new byte[entrySize]; // Anlegen des
			// Resultatspuffers
			int bufferSize = 2048;
			byte[] buffer = new byte[bufferSize];
			int chunkSize = 0;
			int bytesRead = 0;
			boolean contcopy = true;
			long el = entry.getSize();
			while (contcopy) {
				if (el > bufferSize) {
					buffer = new byte[bufferSize];
					el -= bufferSize;
				} else {
					buffer = new byte[(int) el];
					contcopy = false;
				}
				chunkSize = bis.read(buffer, 0, buffer.length);
				// Each chunk lands at offset bytesRead, so the chunks fill the array in order.
				System.arraycopy(buffer, 0, finalByteArray, bytesRead,
						chunkSize); // Pufferdaten an das Ergebnis anhängen
				bytesRead += chunkSize;
			}
			bis.close();
			Tools.DebugHelperPrint("Entry size: " + finalByteArray.length,
					true, "Toolkit.enableCoreDebug");
			return finalByteArray;
		} catch (IOException e) {
			// A read failure logs the same message as a missing entry and falls through to return
			// null.
			Tools.DebugHelperPrint("No zip entry found at: " + filePath, true,
					"Toolkit.enableCoreDebug");
		}
		return null;
	}

	/**
	 * Writes a new archive to the constructor's path, and each entry is named by the file path
	 * string exactly as given. The first pass sums the file lengths to get the total for progress.
	 */
	public void CreateZipFile(String[] files, JProgressBar monitorBar) {
		if (monitorBar == null) {
			monitorBar = new JProgressBar();
		} // Dummybalken anlegen
		monitorBar.setMinimum(0);
		monitorBar.setMaximum(1000);
		monitorBar.setValue(0);
		int read = 0;
		Long totalSize = (long) 0;
		Long writtenSize = (long) 0;
		int readsinceLastRefresh = 0;
		int PromlilleDone = 0;
		byte[] data = new byte[1024];
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zfl));
			for (String file : files) {
				totalSize += new File(file).length();
			}

			out.setMethod(ZipOutputStream.DEFLATED);

			// Each file has its own try, so an exception for one file is printed and the remaining
			// files are still added.
			each_file: for (String file : files) {
				try {
					ZipEntry entry = new ZipEntry(file);
					FileInputStream in = new FileInputStream(file);
					out.putNextEntry(entry);
					long fs = new File(file).length();
					boolean contcopy = true;
					while (contcopy) {
						if (fs > 2048) {
							data = new byte[2048];
							fs -= 2048;
						} else {
							data = new byte[(int) fs];
							contcopy = false;
						}
						read = in.read(data, 0, data.length);
						System.err.println(read);
						out.write(data, 0, read);

						writtenSize += read;
						readsinceLastRefresh += read;
						int oldPbarVal = monitorBar.getValue();
						// Permille of all file bytes written so far, e.g. 300000 of 600000 gives
						// 500.
						PromlilleDone = (int) (((float) writtenSize / totalSize) * 1000);
						if (PromlilleDone > oldPbarVal) { // Sobald sich etwas verändert
							// The bar is set from the calling thread only when the permille has
							// risen and more than 100000 bytes were read since the last refresh.
							if (readsinceLastRefresh > 100000) {
								Tools.DebugHelperPrint(PromlilleDone + "",
										true, "Toolkit.enableFinerDebug");

								monitorBar.setValue(PromlilleDone);
								readsinceLastRefresh = 0;
							}
						}
					}
					monitorBar.setValue(PromlilleDone);
					readsinceLastRefresh = 0;
					out.closeEntry();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					continue each_file;
				}
			}
			// Closing the stream completes the archive; files that failed are simply absent from
			// it.
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Closes the archive, after which the handler can no longer read entries.
	 */
	public void unload() {
		try {
			zipFile.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
