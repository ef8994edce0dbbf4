/*
 * Static helpers that query the Windows registry through the com.ice.jni.registry library. Each
 * method splits its argument on backslashes; the first segment names the top-level key and the
 * remaining segments are rejoined into a subkey path. Methods that address a value treat the last
 * segment as the value name. Library exceptions become false or null, and the getters print the
 * stack trace first.
 */
package de.valdafen.izc.tools.IOtools;

import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

public class registryReader {
	
	/**
	 * For example, "HKEY_LOCAL_MACHINE\SOFTWARE\X" opens "SOFTWARE\X" under HKEY_LOCAL_MACHINE,
	 * and the result is true only if no exception occurs.
	 */
	public static boolean checkExistenceOfRegKey(String key) {
		String Hive = "";
		String[] keyDissect = key.split("\\\\");
		Hive = keyDissect[0];
		String keyt = "";
		// Joins middle segments with trailing backslashes, then appends the last segment with
		// none.
		for (int i = 1; i < keyDissect.length - 1; i++) {
			String keyelem = keyDissect[i];
			keyt += keyelem + "\\";
		}
		keyt += keyDissect[keyDissect.length - 1];
		key = keyt;
		RegistryKey rky;
		try {
			rky = Registry.getTopLevelKey(Hive);
			rky = rky.openSubKey(key);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * For example, "HKEY_CURRENT_USER\Software\App\Path" gives key "Software\App" and value
	 * "Path". With a single segment, index length - 2 is -1, and the access throws before the try.
	 */
	public static boolean checkExistenceOfRegKeyEntry(String key) {
		String Hive = "";
		String KeyEntry = "";
		String[] keyDissect = key.split("\\\\");
		Hive = keyDissect[0];
		String keyt = "";
		for (int i = 1; i < keyDissect.length - 2; i++) {
			String keyelem = keyDissect[i];
			keyt += keyelem + "\\";
		}
		keyt += keyDissect[keyDissect.length - 2];
		key = keyt;
		KeyEntry = keyDissect[keyDissect.length - 1];
		// "(Standard)", in any case, is mapped to the empty value name.
		if (KeyEntry.equalsIgnoreCase("(Standard)")) {
			KeyEntry = "";
		}
		RegistryKey rky;
		try {
			rky = Registry.getTopLevelKey(Hive);
			rky = rky.openSubKey(key);
			// The returned value is ignored; only whether getValue throws decides the result.
			rky.getValue(KeyEntry);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses two separate try blocks, so an open failure and a read failure each print their own
	 * trace and return null.
	 */
	public static String getContentOfKeyEntry(String key) {
		String Hive = "";
		String KeyEntry = "";
		String[] keyDissect = key.split("\\\\");
		Hive = keyDissect[0];
		String keyt = "";
		for (int i = 1; i < keyDissect.length - 2; i++) {
			String keyelem = keyDissect[i];
			keyt += keyelem + "\\";
		}
		keyt += keyDissect[keyDissect.length - 2];
		key = keyt;
		KeyEntry = keyDissect[keyDissect.length - 1];
		if (KeyEntry.equalsIgnoreCase("(Standard)")) {
			KeyEntry = "";
		}
		RegistryKey rky;
		try {
			rky = Registry.getTopLevelKey(Hive);
			rky = rky.openSubKey(key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			return rky.getStringValue(KeyEntry);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String[] getSubKeys(String key) {
		String Hive = "";
		String[] keyDissect = key.split("\\\\");
		Hive = keyDissect[0];
		String keyt = "";
		for (int i = 1; i < keyDissect.length - 1; i++) {
			String keyelem = keyDissect[i];
			keyt += keyelem + "\\";
		}
		keyt += keyDissect[keyDissect.length - 1];
		key = keyt;
		RegistryKey rky;
		try {
			rky = Registry.getTopLevelKey(Hive);
			rky = rky.openSubKey(key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// The array length equals the reported subkey count, and each name is fetched by
			// index; a key with no subkeys yields an empty array.
			int sky = rky.getNumberSubkeys();
			String[] subKeys = new String[sky];
			for (int i = 0; i < sky; i++){
				subKeys[i] = rky.regEnumKey(i);
			}
			return subKeys;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String[] getSubKeyEntrys(String key) {
		String Hive = "";
		String[] keyDissect = key.split("\\\\");
		Hive = keyDissect[0];
		String keyt = "";
		for (int i = 1; i < keyDissect.length - 1; i++) {
			String keyelem = keyDissect[i];
			keyt += keyelem + "\\";
		}
		keyt += keyDissect[keyDissect.length - 1];
		key = keyt;
		RegistryKey rky;
		try {
			rky = Registry.getTopLevelKey(Hive);
			rky = rky.openSubKey(key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			// Uses the same scheme as getSubKeys, but collects value names instead of subkey
			// names.
			int sky = rky.getNumberValues();
			String[] valueNames = new String[sky];
			for (int i = 0; i < sky; i++){
				valueNames[i] = rky.regEnumValue(i);
			}
			return valueNames;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
