/*
 * Reads an izsetup script, whose first line begins with "000|izsetup|" and a version, into rows of
 * fields. Each line is pipe-separated with a group ID first. Header lines under "000" are not
 * stored, and neither are "999" lines or every line up to the first "type" header in packages-only
 * mode. These lines are only checked for a privileges request, which relaunches the program as
 * administrator, and for the type header. Other lines are expanded and gathered per group in the
 * static groupsplitted map, which is reset at each entry call. finalizeSessi0n strips unchosen
 * conditional branches from the map and flattens it in sorted group order.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.IOtools.registryReader;
import de.valdafen.izc.tools.WinToolz.Commands;
import de.valdafen.izc.tools.baseTools.Detectors;
import de.valdafen.izc.tools.baseTools.Messagers;
import de.valdafen.izc.tools.baseTools.Tools;
import de.valdafen.izc.tools.baseTools.arraytools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class izsetupReader {
	private static HashMap<String, ArrayList<String>> groupsplitted = new HashMap<>();

	/**
	 * Same parse as getSysSpezSetupFile but on given text with an explicit baseDir; with dbgenab
	 * each raw line is printed too. Text is split on "\n" only, so a "\r" stays at the end of each
	 * line.
	 */
	public static String[][] ConvertToSysSpezSetupFile(String content, boolean packagesOnly, boolean dbgenab, String baseDir) {
		groupsplitted = new HashMap<>();
		String[] rawFile = content.split("\\n");
		if (!rawFile[0].startsWith("000|izsetup|")) {
			Messagers.SingleLineMsg("Das war leider keine g\u00c3\u00bcltige datei...", "Okay");
			System.exit(0);
		}
		// Twelve characters skip exactly "000|izsetup|"; any further "|" fields after the version
		// are cut off by validateVersion.
		String versCode = rawFile[0].substring(12);
		validateVersion(versCode);
		ArrayList<String> SubGroup = new ArrayList<>();
		String previousGRPID = "000";
		String groupID = "000";
		// While false, every line is treated as a header line; in packages-only mode it starts
		// false and a "type" header sets it.
		boolean isPak = true;
		if (packagesOnly) isPak = false;
		for (String line : rawFile) {
			if(dbgenab)System.err.println("RAW>>>" + line);
			// Lines shorter than six characters, blank ones included, are ignored.
			if (line.length() >= 6) {
				String[] splittedLine = line.split("\\|");
				boolean _999 = false;
				if (packagesOnly && splittedLine[0].equals("999")) _999 = true;
				if (splittedLine[0].equals("000") || _999 || !isPak) {
					if (splittedLine[1].equalsIgnoreCase("privileges")) {
						Tools.DebugHelperPrint("COnvert_Privilegienkram....", true, "iZsetup.enableCoreDebug");
						System.err.println(splittedLine[2] + "|" + "elevated");
						if (splittedLine[2].equalsIgnoreCase("elevated")) {
							Tools.DebugHelperPrint("AdminRechte her! aber dalli", true, "iZsetup.enableCoreDebug");
							String basecmd = Tools.processEnvVarsinLine("-jar %appdata%/izsetup/izsetupLauncher.jar");
							// Only a non-elevated process relaunches java with the launcher jar
							// and the original arguments as administrator, then exits; an elevated
							// one goes on.
							if (!Detectors.detectisAdmin()) {
								Tools.DebugHelperPrint(">((((((((()\u00c2\u00b0> nix gfunden", true, "iZsetup.enableCoreDebug");
								System.err.println("noAdmin");
								String cmd = basecmd;
								String[] args = Main.getArgs();
								for (String arg : args) {
									cmd += " " + arg;
								}
								Commands.executeAsAdministrator("java", cmd.trim());
								System.exit(0);
							}
						}
					}
					if (splittedLine[1].equalsIgnoreCase("type") && packagesOnly && !isPak) {
						if (!splittedLine[2].equalsIgnoreCase("packages") || !splittedLine[2].equalsIgnoreCase("package")) {
							isPak = true;
						}
					}
					continue;
				}
				groupID = splittedLine[0];

				// "CMM" lines are skipped before the group bookkeeping, so they neither close the
				// current group nor open a new one.
				if (splittedLine[0].equalsIgnoreCase("CMM")) {
					continue;
				}
				// A new group ID stores the finished group; "000" here means no group yet. Lines
				// of one group must be contiguous, since a later run of the same ID replaces the
				// stored list: 010, 010, 020, 010 leaves only the last line under 010.
				if (!previousGRPID.equals(groupID) && !previousGRPID.equals("000")) {
					groupsplitted.put(previousGRPID, SubGroup);
					SubGroup = new ArrayList<>();
				}
				line = Tools.processEnvVarsinLine(line);
				line = Tools.replaceHashmarkedVars(line,"basedir",baseDir);
				SubGroup.add(line);
				if(dbgenab)System.err.println(line);
				previousGRPID = groupID;

			}
		}
		// Stores the last group; a script with no body lines stores an empty list under "000".
		groupsplitted.put(previousGRPID, SubGroup);
		return finalizeSessi0n();
	}

	public static String[][] getSysSpezSetupFile(String filepath) {
		return getSysSpezSetupFile(filepath, false);
	}

	public static String[][] getSysSpezSetupFile(String filepath, boolean packagesOnly) {
		return getSysSpezSetupFile(filepath, packagesOnly, false);
	}

	/**
	 * Reads the file through FileTK.fileload and uses the file's own directory as basedir.
	 */
	public static String[][] getSysSpezSetupFile(String filepath, boolean packagesOnly, boolean dbgenab) {
		groupsplitted = new HashMap<>();
		String[] rawFile = FileTK.fileload(filepath, false);
		if (!rawFile[0].startsWith("000|izsetup|")) {
			System.err.println(filepath);
			Messagers.SingleLineMsg("Das war leider keine g\u00c3\u00bcltige datei...", "Okay");
			System.exit(0);
		}
		String versCode = rawFile[0].substring(12);
		validateVersion(versCode);
		ArrayList<String> SubGroup = new ArrayList<>();
		String previousGRPID = "000";
		String groupID = "000";
		boolean isPak = true;
		if (packagesOnly) isPak = false;
		for (String line : rawFile) {
			if (line.length() >= 6) {
				String[] splittedLine = line.split("\\|");
				boolean _999 = false;
				if (packagesOnly && splittedLine[0].equals("999")) _999 = true;
				if (splittedLine[0].equals("000") || _999 || !isPak) {
					if (splittedLine[1].equalsIgnoreCase("privileges")) {
						Tools.DebugHelperPrint("Read_Privilegienkram....", true, "iZsetup.enableCoreDebug");
						if (splittedLine[2].equalsIgnoreCase("elevated")) {
							Tools.DebugHelperPrint("AdminRechte her! aber dalli", true, "iZsetup.enableCoreDebug");
							String basecmd = Tools.processEnvVarsinLine("-jar %appdata%/izsetup/izsetupLauncher.jar");
							if (!Detectors.detectisAdmin()) {
								Tools.DebugHelperPrint("<\u00c2\u00b0()))))))))< nix gfunden", true, "iZsetup.enableCoreDebug");
								String cmd = basecmd;
								String[] args = Main.getArgs();
								for (String arg : args) {
									cmd += " " + arg;
								}
								Commands.executeAsAdministrator("java", cmd.trim());
								System.exit(0);
							}
						}
					}
					if (splittedLine[1].equalsIgnoreCase("type") && packagesOnly && !isPak) {
						if (!splittedLine[2].equalsIgnoreCase("packages") || !splittedLine[2].equalsIgnoreCase("package")) {
							isPak = true;
						}
					}
					continue;
				}
				groupID = splittedLine[0];

				if (splittedLine[0].equalsIgnoreCase("CMM")) {
					continue;
				}
				if (!previousGRPID.equals(groupID) && !previousGRPID.equals("000")) {
					groupsplitted.put(previousGRPID, SubGroup);
					SubGroup = new ArrayList<>();
				}
				line = Tools.processEnvVarsinLine(line);
				String baseDir = FileTK.getFilePath(filepath);
				line = Tools.replaceHashmarkedVars(line,"basedir",baseDir);
				SubGroup.add(line);
				if(dbgenab)System.err.println(line);
				previousGRPID = groupID;

			}
		}
		groupsplitted.put(previousGRPID, SubGroup);
		return finalizeSessi0n();
	}

	/**
	 * Keeps only the chosen branch of each conditional block in one group. A line whose command
	 * field starts with "cond" opens a block; its command, such as "cond1", pairs with commands
	 * starting "elsecond1" and "endcond1". The third field names the test: IsWin8, Is64Bit,
	 * IsWinXP, IsWin7, "PathExists:" with a directory, or "RegKeyExists:" with a registry key or
	 * key entry. Any other test counts as false. Lines are blanked in place, and the non-empty
	 * rest replaces the group's list.
	 */
	private static void clearGroupFromCrap(String groupkey) {
		ArrayList<String> GroupContentPP = groupsplitted.get(groupkey);
		String[] Groupcontent = GroupContentPP.toArray(new String[]{});
		for (int i = 0; i < Groupcontent.length; i++) {
			String line = Groupcontent[i];
			if (line.length() > 0) {
				String[] linesegs = line.split("\\|");
				// Else and end markers start with "else" and "end", so they never open a block
				// themselves.
				if(linesegs[1].startsWith("cond")){
					String condelsemarker = "else"+linesegs[1];
					String condendmarker = "end"+linesegs[1];
					int elseline = 0;
					boolean conditionsClear = false;
					if (linesegs[2].equalsIgnoreCase("IsWin8")) {
						conditionsClear = Detectors.detectIsWin8();
					}
					if (linesegs[2].equalsIgnoreCase("Is64Bit") && !conditionsClear) {
						conditionsClear = Detectors.detect64bitWinon7and8();
					}
					if (linesegs[2].equalsIgnoreCase("IsWinXP") && !conditionsClear) {
						conditionsClear = Detectors.detectWInXP();
					}
					if (linesegs[2].equalsIgnoreCase("IsWin7") && !conditionsClear) {
						conditionsClear = Detectors.detectWin7();
					}
					if(linesegs[2].startsWith("PathExists:")){
						conditionsClear = FileTK.checkDirExist(linesegs[2].substring(11));
					}
					if(linesegs[2].startsWith("RegKeyExists:")){
						conditionsClear = registryReader.checkExistenceOfRegKey(linesegs[2].substring(13));
						if(!conditionsClear) conditionsClear = registryReader.checkExistenceOfRegKeyEntry(linesegs[2].substring(13));
					}

					// The opening marker line itself is always dropped.
					Groupcontent[i] = "";

					// When the test is false, lines from the opener to the else marker, or to the
					// end marker when there is no else, are blanked. Example: cond1 IsWin7, file
					// a, elsecond1, file b, endcond1 keeps only file b off Windows 7.
					if(!conditionsClear){
						//remove up to next else/end-block
						boolean elseContained = false;
						for(int j = i;j<Groupcontent.length;j++){
							String linei = Groupcontent[j];
							if (linei.length() > 0) {
								String[] linesegsi = linei.split("\\|");
								if(linesegsi[1].startsWith(condelsemarker))
								{
									elseline = j;
									Groupcontent[j] = "";
									elseContained = true;
									for(int k = i;k<j;k++){
										Groupcontent[k]="";
									}
								}
								if(linesegsi[1].startsWith(condendmarker))
								{
									Groupcontent[j] = "";
									if (!elseContained){
										for(int k = i;k<j;k++){
											Groupcontent[k]="";
										}
									}
								}
							}
						}

					}
					else {
						//remove from else marker up to end marker
						boolean elseContained = false;
						// When the test is true, lines from the else marker to the end marker are
						// blanked, so the example keeps only file a on Windows 7.
						for(int j = i;j<Groupcontent.length;j++){
							String linei = Groupcontent[j];
							if (linei.length() > 0) {
								String[] linesegsi = linei.split("\\|");

								if(linesegsi[1].startsWith(condelsemarker))
								{
									elseline = j;
									Groupcontent[j] = "";
									elseContained = true;

								}
								if(linesegsi[1].startsWith(condendmarker))
								{
									Groupcontent[j] = "";
									if (elseContained){
										for(int k = elseline;k<j;k++){
											Groupcontent[k]="";
										}
									}
								}
							}
						}
					}
				}
			}
		}

		GroupContentPP = new ArrayList<>();
		for (String string : Groupcontent) {
			if(!string.isEmpty())GroupContentPP.add(string);
		}

		groupsplitted.put(groupkey, GroupContentPP);
	}

	/**
	 * Cleans every group, then emits rows in group order sorted as strings, so IDs sort
	 * numerically only at equal width. A line longer than six characters becomes group ID, command
	 * and the third field split on ";": "010|file|a;b" gives ["010","file","a","b"], and fields
	 * after the third are dropped. Shorter lines become null rows.
	 */
	private static String[][] finalizeSessi0n() {
		ArrayList<String[]> returnValuesTemp = new ArrayList<>();
		String[] groupids = groupsplitted.keySet().toArray(new String[0]);
		for (String key : groupids) {
			clearGroupFromCrap(key);

		}
		Arrays.sort(groupids);
		for (String key : groupids) {
			ArrayList<String> GC = groupsplitted.get(key);
			for (String val : GC) {
				if (val.length() > 6) {
					String[] splittedLine1 = val.split("\\|");
					String[] splittedLine2 = splittedLine1[2].split(";");
					String[] splittedLine3 = arraytools.concatAll(Arrays.copyOf(splittedLine1, 2), splittedLine2);
					returnValuesTemp.add(splittedLine3);
				} else {
					returnValuesTemp.add(null);
				}
			}
		}
		String[][] ret = new String[returnValuesTemp.size()][];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = returnValuesTemp.get(i);
		}
		return ret;
	}

	/**
	 * Accepts script versions up to 3.2.0. A higher major, a higher minor under major 3, or a
	 * higher patch under 3.2 shows a message and exits; any lower part returns at once. Only text
	 * before the first "|" counts. Examples: 3.1.9 returns at the minor check, 3.2.1 exits, 2.9.9
	 * returns.
	 */
	public static void validateVersion(String versCode) {
		versCode = versCode.split("\\|")[0];
		String[] versCodeSpl = versCode.split("\\.");
		Tools.DebugHelperPrint(">>Version:" + versCode +
				"\n" + versCodeSpl[0] + "|" + 3 +
				"\n" + versCodeSpl[1] + "|" + 2 +
				"\n" + versCodeSpl[2] + "|" + 0, true, "iZsetup.enableCoreDebug");
		if (Integer.valueOf(versCodeSpl[0]) > 3) {
			Messagers.SingleLineMsg("iZsetup ist veraltet. Mindestens " + versCode + " ben\u00c3\u00b6tigt", "Okay");
			System.exit(0);
		} else if (Integer.valueOf(versCodeSpl[0]) < 3) {
			return;
		}

		if (Integer.valueOf(versCodeSpl[1]) > 2) {
			Messagers.SingleLineMsg("iZsetup ist veraltet. Mindestens " + versCode + " ben\u00c3\u00b6tigt", "Okay");
			System.exit(0);
		} else if (Integer.valueOf(versCodeSpl[1]) < 2) {
			return;
		}

		if (Integer.valueOf(versCodeSpl[2]) > 0) {
			Messagers.SingleLineMsg("iZsetup ist veraltet. Mindestens " + versCode + " ben\u00c3\u00b6tigt", "Okay");
			System.exit(1200141);
		}
	}

}
