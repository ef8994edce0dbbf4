package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.baseTools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * FileToolkit
 * 
 *         Hauptfunktionen: - Dateien auslesen/in einem Array abspeichern -
 *         Dateien schreiben und dabei bestehende Dateien ersetzen - Gibt alle
 *         Ordner innerhalb eines Pfades aus - e.g. <br>
 * 
 *         Die Recherche verläuft immer Rekursiv
 */
public class FileTK {
    /**
     * Protected rather than private, so the class can still be subclassed even though every member
     * is static.
     */
    protected FileTK() {
    }

    
    /**
     * forcefully creates the parent directory structure
     * if it cannot be created, you have bigger problems to deal with
     * @param f
     */
    public static void ensuredirExistence(File f){
	// Only the parent chain is created and f itself is left alone, so this can run just before
	// writing a file at f. A bare file name lies in the working directory.
	File fp = f.getAbsoluteFile().getParentFile();
	if(!fp.exists()){
	    fp.mkdirs();
	}
    }
    
    /**
     * same as
     * {@link FileTK#ensuredirExistence(File)}
     * 
     * @param path
     */
    public static void ensuredirExistence(String path){
	ensuredirExistence(new File(path));
    }
    

    /**
     * returns all paths from a recursive directory traversal of {@code path}
     * starts from {@code path} as base path.
     * will not contain {@code path} itself in return values
     * 
     * @param path
     * @return
     */
    public static String[] walkDirectoryRecursively(String path) {
	// Every overload ends in the three-argument version; 40 is the starting recurseDepth when none
	// is given.
	return walkDirectoryRecursively(path, 40);
    }
    
    /**
     * returns all paths from a recursive directory traversal of {@code path}
     * starts from {@code path} as base path. verbose prints the directories
     * currently being read to the console.
     * will not contain {@code path} itself in return values
     * 
     * @param path
     * @return
     */
    public static String[] walkDirectoryRecursively(String path, boolean verbose) {
	return walkDirectoryRecursively(path, 40, verbose);
    }

    /**
     * returns all paths from a recursive directory traversal of {@code path}
     * starts from {@code path} as base path.
     * will not contain {@code path} itself in return values
     * 
     * @param path
     * @return
     */
    public static String[] walkDirectoryRecursively(String path, int recurseDepth) {
	return walkDirectoryRecursively(path, recurseDepth, false);
    }
    

    /**
     * returns all paths from a recursive directory traversal of {@code path}
     * starts from {@code path} as base path. verbose prints the directories
     * currently being read to the console.
     * will not contain {@code path} itself in return values
     * 
     * @param path
     * @return
     */
    public static String[] walkDirectoryRecursively(String path, int recurseDepth, boolean verbose) {
	ArrayList<String> data = new ArrayList<String>();
	int length = 0;
	
	// past the depth limit nothing more is read
	if (recurseDepth < 0) {
	    return new String[0];
	}

	// Entries come back with their full path (skipPrePath false), so each one can be turned into a
	// File as it is.
	String[] DirCnt = getDirectoryContent(path);
	if (DirCnt == null) {
	    return new String[0];
	}
	for (String string : DirCnt) {
	    File f = new File(string);
	    if (f.isDirectory()) {
		
		if(verbose){
		    // The leading \r moves the cursor back to the start of the console line, so each
		    // progress message overwrites the one before it.
		    String s = "\rReading in:" + f.getPath();
		
		// pad with spaces so a shorter line fully overwrites the previous one
		if(s.length()>length){
		    // length holds the longest message printed so far and never shrinks.
		    length = s.length();
		}else{
		    while(s.length() < length){
			s = s + " ";
		    }
		}
		System.out.print(s);
		}
		
		// recurseDepth goes down by one per level, and the walk of a branch ends at a directory
		// that has no subdirectories or below the depth limit.
		String[] sdc = walkDirectoryRecursively(string,
		        recurseDepth - 1, verbose);
		
		    // A directory is added before its own contents. For example, a\ holding b.txt gives
		    // [a, a\b.txt].
		    data.add(string);
		    data.addAll(Arrays.asList(sdc));
	    } else {
		data.add(string);
	    }
	}
	// an empty directory gives an empty array
	String[] s = new String[0];
	return data.toArray(s);
    }

    public static String getFileName(String path) {
	// Only backslashes count as separators. "C:\dir\a.txt" gives "a.txt", and a path without a
	// backslash is returned whole.
	return path.substring(path.lastIndexOf("\\") + 1);
    }

    /**
     * does not care whether it is a directory or not
     * 
     * @param path
     * @return
     */
    public static String getFileExt(String path) {
	String ext = null;
	int i = path.lastIndexOf('.');

	// i > 0 rejects a leading dot and i < length-1 rejects a trailing one. ".profile" gives null
	// and "A.TAR.GZ" gives "gz".
	if (i > 0 && i < path.length() - 1) {
	    ext = path.substring(i + 1).toLowerCase();
	}
	return ext;
    }

    public static String getFilePath(String path) {
	// The path is made absolute first so a bare name still has a directory part. "C:\a\b.txt"
	// gives "C:\a", and without a backslash the absolute path is returned unchanged.
	path = new File(path).getAbsolutePath();
	String ext = path;
	int i = path.lastIndexOf("\\");

	if (i > 0 && i < path.length()) {
	    ext = path.substring(0, i);
	}

	return ext;
    }

    private static void log(String line) {
	Tools.DebugHelperPrint(line, true, "Toolkit.enableCoreDebug");
    }

    /**
     * returns the full content of a file at specified location located at path
     * 
     * 
     * @param path
     * @return
     */
    public static String[] fileload(String path) {
	return fileload(path, true);
    }
    

    /**
     * returns the full content of a file at specified location located at path
     * 
     * @param path
     * @param eofmark
     * @return
     */
    public static String[] fileload(String path, boolean eofmark) {
	// On any failure, including a missing file, the result is a one-element array holding the
	// marker string rather than an exception.
	String filedata = "";
	String[] filecnt;
	try {
	    FileReader fr = new FileReader(path);

	    BufferedReader br = new BufferedReader(fr);

	    // every line read is added; the end of the file adds none
	    String zeile = br.readLine();
	    while (zeile != null) {
		Tools.DebugHelperPrint(zeile, true, "Toolkit.enableFinerDebug");
		filedata += zeile + "\n";
		zeile = br.readLine();
	    }
	    // split drops trailing empty strings, so blank lines at the end of the file are lost.
	    filecnt = filedata.split("\n");
	    fr.close();
	} catch (Exception ioe) {
	    log("noncritical internal error. Ignored");
	    log(new File(path).getAbsolutePath());
	    filecnt = new String[1];
	    filecnt[0] = "LMAA";
	}
	Tools.DebugHelperPrint(filedata, true, "Toolkit.enableFinerDebug");
	return filecnt;
    }

    /**
     * same as
     * {@link de.valdafen.izc.tools.IOtools.FileTK#writeFile(String, String, boolean)}
     * 
     * @param cnt
     * @param path
     */
    public static boolean writeFile(String cnt, String path) {
	return writeFile(cnt, path, false);
    }

    /**
     * Writes 'cnt' into the file at 'path', appending if 'app' is set
     * 
     * @param cnt
     * @param path
     * @param app
     * @return false when the file could not be written
     */
    public static boolean writeFile(String cnt, String path, boolean app) {

	FileWriter fw = null;
	try {
	    // An existing file is left untouched here; in non-append mode it is the FileWriter that
	    // empties it. This fails if the parent directory is missing (see ensuredirExistence).
	    new File(path).createNewFile();
	    fw = new FileWriter(path, app);

	    if (!app) {
		fw.write(cnt);
	    } else {
		fw.write(cnt, 0, cnt.length());
	    }

	} catch (IOException e) {
	    // The error is logged, and the caller gets false.
	    log("Konnte Datei nicht erstellen");
	    e.printStackTrace();
	    return false;
	} finally {
	    if (fw != null) {
		try {
		    fw.close();
		} catch (IOException e) {
		}
	    }
	}
	return true;
    }

    /**
     * This only checks existence, so it is also true for plain files.
     */
    public static boolean checkDirExist(String path) {

	File f = new File(path);

	if (!f.exists()) {
	    return false;
	}
	return true;
    }

    /**
     * same as
     * {@link de.valdafen.izc.tools.IOtools.FileTK#getDirectoryContent(String, boolean)}
     * 
     * @param path
     * @return
     */
    public static String[] getDirectoryContent(String path) {
	return getDirectoryContent(path, false);
    }

    /**
     * returns the content of a directory (optionally skipping it's prePath)
     * as string array. If the path does not exist or is a File, like
     * Pingu.txt, an empty array is returned
     * 
     * @param path
     * @param skipPrePath
     * @return
     */
    public static String[] getDirectoryContent(String path, boolean skipPrePath) {
	File f = new File(path);

	// listFiles returns null for a missing path or a plain file; the NullPointerException that
	// follows is caught below and turned into an empty array.
	File[] dirtmpf = f.listFiles();
	Tools.DebugHelperPrint(path, true, "Toolkit.enableFinerDebug");

	String[] ret = null;

	try {
	    ret = new String[dirtmpf.length];
	    for (int i = 0; i < dirtmpf.length; i++) {
		int j = i;
		String tmp = dirtmpf[i].getPath();
		// An entry shorter than path stays null in the result.
		if (tmp.length() >= path.length()) {
		    ret[j] = tmp;
		    if (skipPrePath) {
			// getFileName cuts at backslashes only, so the prefix is stripped only from backslash
			// paths.
			ret[j] = FileTK.getFileName(tmp);
		    }
		}
	    }
	} catch (NullPointerException e) {
	    ret = new String[0];
	    Tools.DebugHelperPrint("LMAA|" + path, true,
		    "Toolkit.enableFinerDebug");
	}

	return ret;
    }

    /**
     * <pre>
     * returns absolutePath relative to basePath, prefixed with ".\" and
     * one "..\" per directory level basePath had to be moved up.
     * 
     * paths must be formated in a propper way before entry into the method
     *
     * absolutePath = the absolute Path that has to be cut with basePath
     * basePath = the deductable absolutepath part
     * </pre>
     * 
     * @param absolutePath
     * @param basePath
     * @return
     */
    public static String getRelativePath(String absolutePath, String basePath) {
	// The helper splits and builds regexes on backslashes, so both inputs are normalised to them;
	// the result is converted back to the platform separator.
	absolutePath = absolutePath.replace("/", "\\");
	basePath = basePath.replace("/", "\\");
	String rpath = getRelativePath(absolutePath, basePath, 0);
	// A null result from the helper, signalling an error, is passed through.
	return rpath == null ? rpath : rpath.replace("\\", File.separator);
    }
    
    /**
     * recurses counts how many levels basePath has been walked up. Each match is replaced by ".\"
     * followed by recurses times "..\". For example, recurses 2 turns the matched part into
     * ".\..\..\".
     */
    private static String getRelativePath(String absolutePath, String basePath, int recurses) {
	String replace = null;
	String unRegex = null;
	String internalPath = "";
	String parsedPath = "";
	boolean err = false;
	if (absolutePath == null && basePath == null) {
	    /* well, thats not going any father, is it. */
	    err = false;
	} else {

	    if (recurses > 0) {
		try {
		    String[] pathSplit = basePath.split("\\\\");
		    Object[] psplit = Tools.truncateArray(pathSplit, 1, true);
		    for (Object o : psplit) {
			internalPath += o + "\\";
		    }

		    String replaceTemp = "";
		    for (int i = 0; i < recurses; i++) {
			replaceTemp = replaceTemp + "\\.\\.\\\\";
		    }

		    replace = "\\.\\\\" + replaceTemp;
		    // the path is matched as plain text
		    unRegex = Pattern.quote(internalPath);

		    Tools.DebugHelperPrint("Aha", true, "Toolkit.enableFinerDebug");

		} catch (Exception ex) {
		    // An exception here makes this level return null.
		    err = true;
		    Tools.DebugHelperPrint("FickDich", true, "Toolkit.enableFinerDebug");
		}

	    } else {
		internalPath = basePath;
		replace = "\\.\\\\";
		unRegex = Pattern.quote(basePath);
	    }

	    // replaceAll replaces every occurrence, not just a leading one.
	    parsedPath = absolutePath.replaceAll(unRegex, replace);
	    Tools.DebugHelperPrint(parsedPath, true, "Toolkit.enableFinerDebug");

	    if (parsedPath.equals(absolutePath)) {
		// base path did not match, retry one directory level further up
		recurses = recurses + 1;
		String parsedPath2 = null;
		try {
		    parsedPath2 = getRelativePath(absolutePath, internalPath, recurses);
		} catch (Exception ex) {
		    Tools.DebugHelperPrint("Arschfotze", true, "Toolkit.enableFinerDebug");
		}

		// If the deeper attempt returns null or throws, the unchanged absolutePath is kept.
		if (parsedPath2 != null) {
		    parsedPath = parsedPath2;
		}
	    }

	}
	if (err) {
	    parsedPath = null;
	}

	return parsedPath;
    }

    /**
     * Copies the file 'in' to 'out'
     * 
     * @param in
     * @param out
     * @return false when the copy failed
     */

    public static boolean kopierpaste(File in, File out) {
	FileChannel inChannel = null;
	FileChannel outChannel = null;
	try {
	    inChannel = new FileInputStream(in).getChannel();

	    // FileOutputStream creates out, or empties it if it already exists, before anything is
	    // copied.
	    outChannel = new FileOutputStream(out).getChannel();
	    inChannel.transferTo(0, inChannel.size(), outChannel);

	} catch (IOException e) {
	    // The error is printed, and the caller gets false.
	    e.printStackTrace();
	    System.err.println("Kopiererei geerrort");
	    return false;
	} finally {
	    if (inChannel != null)
		try {
		    inChannel.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
	    if (outChannel != null)
		try {
		    outChannel.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
	}
	return true;
    }

    public static boolean isDir(String path) {
	File f = new File(path);
	return f.isDirectory();
    }

    /**
     * Löscht dieses Verzeichnis samt allem, was sich darunter befindet
     * 
     * Vorsicht ! Rekursiv
     * 
     * @param path
     */
    public static void verzeichnisKillen(File path) {
	if (path.exists()) {
	    File[] files = path.listFiles();
	    for (File file : files) {
		if (file.isDirectory()) {
		    // Children are emptied first, because File.delete fails on a non-empty directory.
		    // Delete results are not checked.
		    verzeichnisKillen(file);
		}
		file.delete();
	    }
	    path.delete();
	}
    }

    public static String fileAsString(String path) throws FileNotFoundException,
	    IOException {
	return fileAsString(new File(path));
    }

    public static String fileAsString(File path) throws FileNotFoundException,
	    IOException {
	// File.length is a byte count; this guard keeps the int cast below from overflowing.
	if (path.length() > Integer.MAX_VALUE) {
	    throw new IOException(" File too large for specified operation");
	}
	FileReader fr = new FileReader(path);

	// a char never takes more than a byte of the file, so the buffer holds the whole text
	CharBuffer c = CharBuffer.allocate((int) path.length());

	// one read may not fill the buffer: reading goes on until the end of the file
	while (fr.read(c) > 0) {
	}
	fr.close();

	// flip ends the text where reading stopped, so toString covers only the chars read
	c.flip();
	System.out.println(path.length() + "|" + c.length());
	return c.toString();
    }
}
