/*
 * Lets a Swing file chooser show directories and any file whose extension matches, ignoring case,
 * one given to setExtensions.
 */
package de.valdafen.izc.izformats;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FIleLImiter extends FileFilter{

	@Override
	public boolean accept(File f) {
		// A file without an extension, or an unset list, throws here; the catch falls back to the
		// directory check.
		try{
			for (String aex : availExts) {
				if(FileTK.getFileExt(f.toString()).toLowerCase().equalsIgnoreCase(aex)){
					return true;
				}
			}
		}catch(Exception e){
			//ignore
		}
		return f.isDirectory();
	}

	private String[] availExts;
	@Override
	public String getDescription() {
		String ret = "Verzeicnisse ";
		try{
		for (String dir : availExts) {
			// Entries are joined without a separator, so {"png","jpg"} gives "*.png*.jpg".
			ret+="*."+dir;
		}
		}catch(Exception e){
			//ignore
		}
		ret += ";";
		
		return ret;
	}
	
	public void setExtensions(String[] exts){
		this.availExts = exts;
	}
	
}
