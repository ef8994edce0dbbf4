/*
 * Runs IZpackage.wrapArchive once with a fixed archive file path and a fixed directory path.
 */
package de.valdafen.izc.tools.testing;

import de.valdafen.izc.tools.IOtools.IZpackage;

public class PakTest {

	public static void main(String[] args) {

		IZpackage.wrapArchive("D:\\mapnik-0.7.1\\test.iZpack","D:\\mapnik-0.7.1\\demo");
		
	}

}
