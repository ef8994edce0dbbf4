/*
 * Wraps an ini4j Ini bound to a file: the constructor creates the file if absent and loads it,
 * writeEntry changes only memory, and flush stores everything back.
 */
package de.valdafen.izc.tools.IOtools;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

public class IniIface {
    private Ini ifile;
    private File f;

    public IniIface(String path) {
	try {
	    f = new File(path);
	    f.createNewFile();
	    ifile = new Ini(f);
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }

    public void writeEntry(String section, String key, String value) {
	ifile.add(section, key, value);
    }

    public void flush() {
	try {
	    ifile.store();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }

    public String readEntry(String Section, String key) {
	// Appending "" turns a missing entry into the text "null".
	return ifile.get(Section, key) + "";
    }
}
