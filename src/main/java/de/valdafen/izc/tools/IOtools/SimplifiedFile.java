package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.baseTools.HLTools;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SimplifiedFile {

    private boolean readwrite;
    private boolean failed = false;
    private RandomAccessFile raf;

    /**
     * readonly: using rw on readonly file throws exception...
     * 
     * @param filepath
     * @param readonly
     */
    public SimplifiedFile(String filepath, boolean readonly) {
	try {
	    // readwrite holds the readonly flag, so true means read-only and the write methods refuse.
	    readwrite = readonly;
	    if (readonly) {
		raf = new RandomAccessFile(filepath, "r");
	    } else {
		raf = new RandomAccessFile(filepath, "rw");
	    }
	} catch (Exception ex) {
	    // If opening fails, raf stays null; the read methods then return "" because of the failed
	    // flag.
	    HLTools.DebugHelperPrint("NOPPE", true, "Toolkit.enableFinerDebug");
	    failed = true;

	}
    }

    public void resetFilePointer() {
	if (failed) {
	    return;
	}
	try {
	    raf.seek(0);
	} catch (IOException ex) {
	}
    }

    /**
     * Size of the File itself
     * 
     * @return
     */
    public long getSize() {
	if (failed) {
	    return -1;
	}
	try {
	    return raf.length();
	} catch (IOException ex) {
	    return -1;
	}
    }

    public String loadnextLine() {

	if (failed) {
	    return "";
	}
	String filedata = "";
	try {

	    // RandomAccessFile.readLine returns null at end of file and reads each byte as one char,
	    // with no charset.
	    filedata = raf.readLine();

	} catch (Exception ioe) {
	}
	HLTools.DebugHelperPrint(filedata, true, "Toolkit.enableFinerDebug");
	return filedata;
    }

    /**
     * returns the specified area as hex string, each byte
     * formatted with "%2h" and followed by '|'
     * 
     * @param offset
     * @param length
     * @return
     */
    public String loadSpecificArea(long offset, int length) {

	if (failed) {
	    return "";
	}
	String filedata = "";
	try {
	    raf.seek(offset);
	    filedata = "";
	    for (int i = 0; i < length; i++) {
		// %2h prints the Integer's hash, which is its value, in hex padded to 2, so 10 gives " a|"
		// and 255 gives "ff|". Reading past the end stops the loop, and the partial string is
		// returned.
		filedata += String.format("%2h", raf.readUnsignedByte()) + "|";
	    }
	} catch (Exception ioe) {
	}

	HLTools.DebugHelperPrint(filedata, true, "Toolkit.enableFinerDebug");
	return filedata;

    }

    public boolean writeAtOffset(long offset, String data) {

	if (readwrite || failed) {
	    return false;
	}

	try {
	    raf.seek(offset);

	    char[] temp2 = data.toCharArray();
	    byte[] temp = new byte[temp2.length];

	    for (int i = 0; i < temp2.length; i++) {
		// Only the low 8 bits of each char are kept, so 'A' becomes 0x41 and characters above 0xFF
		// lose their upper bits.
		temp[i] = (byte) temp2[i];
	    }

	    raf.write(temp);
	} catch (Exception ioe) {

	}

	// true only means the write was attempted; I/O errors above are swallowed.
	return true;

    }

    /**
     * truncates;
     */
    public void clearFile() {

	try {
	    if (readwrite || failed) {
		return;
	    }
	    raf.setLength(0);
	} catch (IOException ex) {
	}

    }

    /**
     * returns false if the file is read-only or could not be opened;
     * @param data
     * @return
     */
    public boolean writeAtEnd(String data) {

	if (readwrite || failed) {
	    return false;
	}

	try {
	    // Seeking to the current length makes the write an append.
	    raf.seek(raf.length());

	    char[] temp2 = data.toCharArray();
	    byte[] temp = new byte[temp2.length];

	    for (int i = 0; i < temp2.length; i++) {
		temp[i] = (byte) temp2[i];
	    }

	    raf.write(temp);
	} catch (Exception ioe) {
	}

	return true;

    }

    public void close() {
	// a file that could not be opened has nothing to close
	if (failed) {
	    return;
	}
	try {
	    raf.close();
	} catch (IOException ex) {
	    HLTools.DebugHelperPrint(
		    "?!?!?!?!?!?!?!?!?!?!?!?!?!?!??!?!?!??!", true,
		    "Toolkit.enableFinerDebug");
	}

    }

}
