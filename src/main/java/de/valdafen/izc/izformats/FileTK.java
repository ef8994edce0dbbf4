package de.valdafen.izc.izformats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTK {
	
	protected FileTK(){}
	
	/**
	 * Nimmt ein File entgegen, welches logischerweise nicht existieren kann.
	 * Hier wird somit der gesammte PFad weiter durchsucht, ob nicht schon
	 * eine Verzeichnissstruktur unterhalb der JVM-Root existiert.
	 * Falls nicht, wird diese erstellt
	 * @param f eine als File definierte Datei
	 */
	public static void ensuredirExistence(File f){
		// Only the parent directories are created, not f itself. A bare file name lies in the
		// working directory.
		File fp = f.getAbsoluteFile().getParentFile();
		if (!fp.exists()){
			fp.mkdirs();
		}
	}
	
	/**
	 * Nimmt einen Pfad entgegen, welcher logischerweise nicht existieren kann.
	 * Hier wird somit der gesammte Pfad weiter durchsucht, ob nicht schon
	 * eine Verzeichnissstruktur unterhalb der JVM-Root existiert.
	 * Falls nicht, wird diese erstellt
	 * @param path ein als String defniertes Verzeichnis
	 */
	public static void ensuredirExistence(String path) {
		ensuredirExistence(new File(path));
	}
	
	/**
	 * Nimmt einen Pfad auf, und geht diesen bis zu einer Rekursionstiefe von 40 durch,
	 * und speichert die Pfade und Dateien in einem String-Array, welches zurückgegeben wird
	 * @param path Pfad zum Startpunkt
	 * @see #walkDirectoryRecursively(String, int)
	 * @see #walkDirectoryRecursively(String, boolean)
	 * @see #walkDirectoryRecursively(String, int, boolean)
	 * @return ein String-Array mit Verzeichnis-strukur und Dateinhalten
	 */
	public static String[] walkDirectoryRecursively(String path) {
		return walkDirectoryRecursively(path, 40);
	}
	/**
	 * {@link #walkDirectoryRecursively(String)}, mit wählbarer Fortschrittsausgabe
	 * @param path Pfad zum Startpunkt
	 * @param verbose Wenn ein Fortschritt gewünscht ist oder nicht
	 * @see #walkDirectoryRecursively(String)
	 * @see #walkDirectoryRecursively(String, boolean)
	 * @see #walkDirectoryRecursively(String, int, boolean)
	 * @return StringArray mit zugehörigen Verzeichnis- und Dateipfaden
	 */
	public static String[] walkDirectoryRecursively(String path, boolean verbose) {
		return walkDirectoryRecursively(path, 40, verbose);
		
	}
	/**
	 * {@link #walkDirectoryRecursively(String)}, mit dem zusatz das Rekursionstiefe
	 * gewählt werden kann
	 * @param path Pfad zum Startpunkt
	 * @param recurseDepth Tiefe der Rekursion
	 * @see #walkDirectoryRecursively(String)
	 * @see #walkDirectoryRecursively(String, boolean)
	 * @see #walkDirectoryRecursively(String, int, boolean)
	 * @return String-Array mit zugehörigen Verzeichnis und Dateipfaden
	 */
	public static String[] walkDirectoryRecursively(String path, int recurseDepth) {
		
		return walkDirectoryRecursively(path, recurseDepth, false);
	}
	/**
	 * {@link #walkDirectoryRecursively(String)} mit der combo von {@link #walkDirectoryRecursively(String, int)} und
	 * {@link #walkDirectoryRecursively(String, boolean)}.<br>
	 * @see #walkDirectoryRecursively(String)
	 * @see #walkDirectoryRecursively(String, boolean)
	 * @see #walkDirectoryRecursively(String, int)
	 * @param path Pfad zum Startpunkt
	 * @param recurseDepth Tiefe der Reicursion
	 * @param verbose Wenn ein Fortschritt gewünscht ist oder nicht
	 * @return String-Array mit zugehörigen Verzeichnis und Dateipfaden
	 */
	public static String[] walkDirectoryRecursively(String path, int recurseDepth, boolean verbose) {
		ArrayList<String> data = new ArrayList<String>();
		int length = 0;
		
		// maximale Rekursionstiefe überschritten
		if (recurseDepth < 0) {
			return new String[0];
		}
		
		String[] DirCnt = FileTK.getDirectoryContent(path);

		// A path that cannot be listed, such as a plain file, yields an empty array.
		if (DirCnt == null) {
			return new String[0];
		}

		for (String string : DirCnt) {
			File f = new File(string);

			if (f.isDirectory()) {
				if (verbose) {
					// The carriage return makes each progress line overwrite the previous one on
					// the console.
					String s = "\rReading in:" + f.getPath();
					System.out.print(s);
					if (s.length() > length) {
						length = s.length();
					} else {
						while (s.length() < length) {
							s += " ";
						}
					}
				}
				String[] sdc = walkDirectoryRecursively(string,
						recurseDepth - 1,verbose);
				// A directory is listed before its own contents, so parents always precede their
				// children in the result.
				data.add(string);
				data.addAll(Arrays.asList(sdc));
			} else {
				data.add(string);
			}
			
		}
		// an empty directory gives an empty array
		String s[] = {};
		return data.toArray(s);
	}
	
	
	/**
	 * Holt sich den Dateinamen ohne den Pfad<br>
	 * Beispiel: <br>
	 * String test = "C:\\eichhoernchen\\mundspiegel.png";<br>
	 * String datei = getFileName(test);<br>
	 * dannn wuerde in datei "mundspiegel.png" stehen<br>
	 * @param path string-Pfad zur Datei
	 * @return Dateiname mit Extension
	 */
	public static String getFileName(String path) {
		// With no backslash, lastIndexOf gives -1 and the whole string is returned, e.g. "a.png"
		// stays "a.png".
		return path.substring(path.lastIndexOf("\\")+1);
	}
	
	public static String getFileExt(String path){
		String ext = null;
		// A dot at index 0 or at the end gives null, so ".cfg" and "name." have no extension.
		// "a.TXT" gives "txt". Only the last dot in the whole path counts.
		int i = path.lastIndexOf('.');
		if(i > 0 && i < path.length()-1){
			ext = path.substring(i +1).toLowerCase();
		}
		
		return ext;
	}
	
	/**
	 * Beschaft sich den Pfad zu einer Datei ohne den Dateinamen<br>
	 * Beispiel: <br>
	 * String test = "C:\\eichhoernchen\\mundspiegel.png"; <br>
	 * String path = getFilePath(test); <br>
	 * dann wuerde theoretisch noch der String "C:\\eichhoernchen" in path stehen<br>
	 * @param path string-Pfad zur Datei
	 * @return der Pfad zur Datei
	 */	
	public static String getFilePath(String path){
		path = new File(path).getAbsolutePath();
		String ext = path;
		// The path is made absolute first, so a bare file name still yields its directory. Without
		// a backslash, the absolute path is returned whole.
		int i = path.lastIndexOf("\\");
		if(i > 0 && i < path.length()){
			ext = path.substring(0, i);
		}
		return ext;
	}
	
	private static void log(String line){
	}
	
	/**
	 * lädt eine Datei anhand von einem Pfad ein, trennt sie anhand der neuen
	 * Zeilen ("\n") ab und speichert sie als String[]-Array
	 * 
	 * @param path
	 * Pfad zur Datei, welche eingelesen werden soll
	 * @return  Inhalt der Datei, zeilenweise im String[]-Array 
	 * @see #fileload(String, boolean)
	 */
	public static String[] fileload(String path) {
		return fileload(path, true);
	}
	/**
	 * lädt eine Datei anhand von einem Pfad ein, trennt sie anhand der neuen
	 * Zeilen ("\n") ab und speichert sie als String[]-Array<br>
	 * 
	 * @param path
	 * Pfad zur Datei, welche eingelesen werden soll
	 * @param eofmark 
	 * wird nicht ausgewertet
	 * @return  Inhalt der Datei, zeilenweise im String[]-Array 
	 * @see #fileload(String)
	 */
	public static String[] fileload(String path, boolean eofmark){
		
		String[] filecnt;
		String filedata = "";
		try {
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);
			// every line read is added; the end of the file adds none
			String zeile = br.readLine();
			
			while(zeile!=null){
				filedata += zeile+"\n";
				zeile = br.readLine();
			}

			filecnt= filedata.split("\n");
			fr.close();
		} catch (Exception ioe) {
			log("noncritical internal error. Ignored");
			log(new File(path).getAbsolutePath());
			// Any failure, including a missing file, gives a one-element array with a fixed marker
			// string instead of an exception.
			filecnt = new String[1];
			filecnt[0] = "LMAA";
		}
		return filecnt;
	}
	/**
	 * Schreibt ein Dokument mit gegebenem Inhalt cnt auf die Festpplatte<br>
	 * @param cnt der Dateiinhalt der gewünschten Datei
	 * @param path der Name der gewünschten Datei
	 * @see #writeFile(String, String, boolean)
	 */
	public static boolean writeFile(String cnt, String path) {
		return writeFile(cnt, path, false);
	}
	/**
	 * Schreibt ein Dokument mit gegebenem Inhalt cnt auf die Festpplatte<br>
	 * @param cnt der Dateiinhalt der gewünschten Datei
	 * @param path der Name der gewünschten Datei
	 * @param app gibt an, ob die Datei, wenn vorhaden, überschrieben oder an das vorhandene Dokument angehangen werden soll; true=anhangen; false überschreiben
	 * @see #writeFile(String, String)
	 * @return false, wenn die Datei nicht geschrieben werden konnte
	 */
	public static boolean writeFile(String cnt, String path, boolean app) {
		FileWriter fw = null;
		try {
			File thisFile = new File(path);
			// The parent directory must exist, otherwise this throws. The error is printed, and
			// the caller gets false.
			thisFile.createNewFile();
			fw = new FileWriter(path, app);
			fw.write(cnt);

		} catch (IOException e) {
			log("Konnte Datei nicht erstellen");
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Runs after a failed write too, so the writer is always closed once opened.
				if (fw != null)
					fw.close();

			} catch (IOException e) {
				// nix sensinnvolles zu tunday
			}
		}
		return true;
	}
	/**
	 * Prüft Dateien auf existenz<br>
	 * @param path Dateipfad
	 * @return true wenn die DAtei existiert, sonst false.
	 */
	public static boolean checkDirExist(String path){
		File f = new File(path);
		if(!f.exists()){
			return false;
		}else return true;
	}
	
	
	/**
	 * Gibt aus einem angegebenen Verzeichnis die Daten vollkommen aus.
	 * Nimmt also selbstständig den kompletten Pfad an oder geht den relativen weg
	 * @param path Pfad zum Ausgangsverzeichnis
	 * @return Verzeichnisinhalt als String[]-Array
	 * @see #getDirectoryContent(String, boolean)
	 */
	public static String[] getDirectoryContent(String path) {
		return getDirectoryContent(path, false);
	}
	/**
	 * Gibt aus einem angegebenen Verzeichnis die Daten aus.
	 * Gibt sowohl Verzeichnisse, wie auch Dateien inhalte zurück<br>
	 * 
	 * @param path Pfad zum Ausgangsverzeichnis
	 * @param skipPrePath Überspring den Pfad zum Dateinamen
	 * @return Verzeichnisinhalt als String-Array aus relativen (true) oder absoluten (false) Pfade
	 * @see #getDirectoryContent(String)
	 */
	public static String[] getDirectoryContent(String path, boolean skipPrePath) {
		File f = new File(path);
		File[] dirtmpf = f.listFiles();
		String[] ret = null;
		try {
			// listFiles returns null for a non-directory or on a read error. The resulting
			// NullPointerException is caught, and the method returns null.
			ret = new String[dirtmpf.length];
			for (int i = 0; i < dirtmpf.length; i++) { // von i=0 bis zur länge
														// von
														// dirtmpf
				int j = i;
				String tmp = dirtmpf[i].getPath();
				// An entry shorter than the base path leaves its slot null.
				if (tmp.length() >= path.length()) {
					ret[j] = tmp;
					if (skipPrePath) {
						// getFileName only splits on backslashes, so with other separators the
						// full path stays.
						ret[j] = getFileName(tmp); // wird nur
																		// der dateiname
																		// gespeichert und nicht der pfad
					} 
				} 
			}

		} catch (NullPointerException e) {
		}

		return ret;
	}
	/**
	 * Konvertiert einen absoluten Pfad in einen relativen Pfad<br>
	 * Undzwar mit einer sehr groben und simplen suche<br>
	 * @param absolutePath der absolute Pfad auf der Festplatte
	 * @param basePath der Repositorie bereich
	 * @return den Relativen Pfad 
	 */
	public static String getRelativePath(String absolutePath, String basePath) {
		return getRelativePath(absolutePath, basePath, 0);
	}
	
	/**
	 * Schneidet aus einer Liste Elemente aus<br>
	 * Beispiel mit number = 2:<br>
	 * String[] t = {"A","B","C","D"}<br>
	 * true = {"A","B"}; hinten wird abgeschnitten<br>
	 * False = {"C","D"}; vorne wird abgeschnitten<br><br>
	 * @param toTrunc Ein Objekt (Object[]) , welches verkleinert werden soll
	 * @param number Die Anzahl an löschungen
	 * @param fromBack ob hinten (true) oder vorne (false) abgeschnitten wird
	 * @return ein Object[], welche zurechtgeschnitten wurde
	 */
	public static Object[] truncateArray(Object[] toTrunc, int number, boolean fromBack){
		// At least one element must remain. Example: {"A","B","C","D"} with number 2 keeps
		// {"A","B"} from the front, or {"C","D"} when fromBack is false.
		if (toTrunc.length - number < 1) {
			throw new IllegalArgumentException(
					"Shortened Array to zero or lower!!!");
		}
		Object[] out = new Object[toTrunc.length - number];
		if (fromBack) {
			for (int i = 0; i < toTrunc.length - number; i++) {
				out[i] = toTrunc[i];
			}
		} else {
			for (int i = 0; i < toTrunc.length - number; i++) {
				int j = i + number;
				out[i] = toTrunc[j];
			}
		}
		return out;
	}

	/**
	 * Example: absolute "C:\a\x\f" with base "C:\a\b" has no match at depth 0. The base is cut to
	 * "C:\a\" and replaced by ".\..\", giving ".\..\x\f".
	 */
	private static String getRelativePath(String absolutePath, String basePath, int recurses) {
		
		String replace = null;
		String unRegex = null;
		String internalPath = "";
		String parsedPath = "";
		boolean err = false;
		// Bei recurses > 0 wird der letzte Teil des basePath entfernt und pro
		// Rekursionsstufe ein ..\ an den Ersatzstring angehängt.
		if(absolutePath == null && basePath == null){
			err = false;
		} else{
			if(recurses > 0){
				try{
					String[] pathSplit = basePath.split("\\\\"); //erzeugt aus den \\ im basepath ein Array
					// A base with fewer than two backslash-separated components makes
					// truncateArray throw, which sets err and leaves unRegex null.
					Object[] psplit = truncateArray(pathSplit, 1, true);
					
					
					for (Object o : psplit) {
						internalPath += o + "\\";
					}

					String replaceTemp = "";
					for (int i = 0; i < recurses; i++) {
						replaceTemp += "\\.\\.\\\\"; // = ..\
					}
					replace = "\\.\\\\" + replaceTemp; // = .\..\
					unRegex = Pattern.quote(internalPath);
				}catch(Exception ex){
					err = true;
				}
			}else{
				internalPath = basePath;
				replace = "\\.\\\\"; // = .\
				unRegex = Pattern.quote(basePath); // der basePath als reiner Text
				
			}
			parsedPath = absolutePath.replaceAll(unRegex, replace);
			// im parsedPath wird der basePath durch .\ bzw. .\..\ ersetzt
			
			if(parsedPath.equals(absolutePath)){
				// No replacement happened, so the current base is not part of the path; retry one
				// directory higher with one more "..\".
				recurses++;
				String parsedPath2 = null;
				try{
					// The deepest retry throws once the base has one component left. Swallowing
					// that leaves parsedPath unchanged, so a path outside every base prefix comes
					// back as given.
					parsedPath2 = getRelativePath(absolutePath, internalPath, recurses);
				}catch(Exception ex){}
				
				if (parsedPath2 != null)
					parsedPath = parsedPath2;
				// sonst bleibt parsedPath unverändert
			}
		}
		
		if (err) {
			parsedPath = null;
		}
		return parsedPath;
	}
	
	/**
	 * Kopiert eine Datei von einem Ortan einen anderen<br>
	 * Geht über nen Channel<br>
	 * @param in Eingabe
	 * @param out Ausgabe TM
	 * @return false, wenn nicht kopiert werden konnte
	 */
	public static boolean kopierpaste(File in, File out) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(in).getChannel();
			// An existing target file is truncated, not appended to.
			outChannel = new FileOutputStream(out).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			
			e.printStackTrace();
			System.err.println("Kopiererei geerrort");
			return false;
		} finally {
			// Each channel is closed in its own try, so a failing close on one does not skip the
			// other.
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return true;
	}
	/**
	 * Ist der Pfad ein Verzeichnis?
	 * @param path Pfad zum zu prüfenden Verzeichnis
	 * @return true, wenn des ein Strukturpfad ist
	 */
	public static boolean isDir(String path) {
		return new File(path).isDirectory();
	}
	/**
	 * Lässt ein Verzeichnis rekursiv sterben.
	 * @param path der Pfad zum Ausgangsverzeichnis
	 */
	public static void verzeichnisKillen(File path) {
		// listFiles returns null for a plain file or an unreadable directory, and the loop then
		// throws a NullPointerException.
		for (File file : path.listFiles()) {
			if (file.isDirectory()) {
				// Contents go first because File.delete fails on a non-empty directory. Delete
				// results are not checked.
				verzeichnisKillen(file);
			}
			file.delete();
		}
		path.delete();
	}
}
