/*
 * Reports the running Windows version and admin rights by probing fixed paths through
 * FileTK.checkDirExist; each method stands alone and needs no call order.
 */
package de.valdafen.izc.tools.baseTools;

import de.valdafen.izc.tools.IOtools.FileTK;

import java.io.File;
import java.io.IOException;

public class Detectors {
	
	public static boolean detectIsWin8() {
		return FileTK.checkDirExist("C:\\Users\\Default\\appdata\\Local\\Microsoft\\windows\\WinX");
	}
	
	public static boolean detect64bitWinon7and8() {
		return FileTK.checkDirExist("C:\\Program Files (x86)");
	}
	
	public static boolean detectWInXP () {
		return FileTK.checkDirExist("C:\\WINDOWS\\Help\\Tours");
		
	}
	
	
	public static boolean detectWin7() {
		return (FileTK.checkDirExist("C:\\Users")&&!detectIsWin8());
	}
	
	/**
	 * Counts as admin only if a file can be created and deleted at the drive root; an IOException
	 * returns false.
	 */
	public static boolean detectisAdmin() {
		try {
			File f = new File("C:\\temp.dat");
			f.createNewFile();
			f.delete();
			return true;
		} catch (IOException e ) {
			return false;
		}
		
	}
	
}
