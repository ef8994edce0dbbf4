/*
 * Turns an install script into a queue of message and command entries. setInstallScript splits the
 * script's rows (group ID, key, value) by group into groupsplitted, enables every group, and lists
 * as toggleable those whose first row is a grp or group header. setGroupState adds or removes
 * group IDs, and createQueue walks the enabled groups in sorted ID order, keeping only msg, exec
 * and requireExec rows. InstallProgressGui reads the queue in pairs, a message then a command, so
 * scripts must alternate them.
 */
package de.valdafen.izc.InstallPak.legacy;

import de.valdafen.izc.InstallPak.izsetupReader;
import de.valdafen.izc.tools.baseTools.Messagers;
import de.valdafen.izc.tools.baseTools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class InstallManager {
	/**
	 * Shared instance used by the single-script progress window; pack installs create their own
	 * instance per pack.
	 */
	public static InstallManager Main = new InstallManager();
	private String[][] InstallQueue;
	private String[] Groups;
	private String[] enabledGroupIDs;
	/**
	 * Maps a group ID to its rows in script order; setInstallScript adds to it without clearing it
	 * first.
	 */
	private HashMap<String, ArrayList<String[]>> groupsplitted = new HashMap<String, ArrayList<String[]>>();

	public String[] getToggleAblePrograms() {
		Arrays.sort(Groups);
		return Groups;
	}

	public void setInstallScript(String path) {
		String[][] data = izsetupReader.getSysSpezSetupFile(path);
		if (data == null) {
			Messagers.SingleLineMsg("WTF?!?!?!?!?!?!?!?", "...");
			System.exit(64017);
		}

		String groupID = "000";
		String previousGRPID = "000";
		ArrayList<String[]> SubGroup = new ArrayList<String[]>();
		for (String[] line : data) {
			if (line != null) {

				try {
					Tools.DebugHelperPrint(line[0] + "|GRP", true, "iZsetup.enableFinerDebug");
					Tools.DebugHelperPrint(line[1] + "|KEY", true, "iZsetup.enableFinerDebug");
					Tools.DebugHelperPrint(line[2] + "|VAL", true, "iZsetup.enableFinerDebug");
				} catch (Exception e) {

				}
				// Rows of group "000" are dropped. Rows are grouped only while the ID stays the
				// same, so a group that appears again later replaces its earlier list in the map.
				if (!line[0].equals("000")) {
					groupID = line[0];
					if (!previousGRPID.equals(groupID) && !previousGRPID.equals("000")) {
						groupsplitted.put(previousGRPID, SubGroup);
						SubGroup = new ArrayList<String[]>();
					}
					SubGroup.add(line);
					previousGRPID = groupID;
				}

			}
		}
		// Stores the group still open after the last line; a script without groups stores none.
		if (!SubGroup.isEmpty()) {
			groupsplitted.put(previousGRPID, SubGroup);
		}
		String[] groupIDs = groupsplitted.keySet().toArray(new String[0]);

		ArrayList<String> lenabledGroupIDs = new ArrayList<String>();
		ArrayList<String> lGroups = new ArrayList<String>();
		for (String id : groupIDs) {
			lenabledGroupIDs.add(id);
			// Only a group's first row decides whether it is toggleable, and its value becomes the
			// display name: ["010","grp","Office"] gives "010|Office".
			if (groupsplitted.get(id).get(0)[1].equalsIgnoreCase("grp") || groupsplitted.get(id).get(0)[1].equalsIgnoreCase("group")) {

				String groupname = groupsplitted.get(id).get(0)[2];
				lGroups.add(id + "|" + groupname);
			}
		}
		Groups = lGroups.toArray(new String[0]);
		enabledGroupIDs = lenabledGroupIDs.toArray(new String[0]);
	}

	public void setGroupState(String grpid, boolean state) {
		boolean exists = false;
		for (int i = 0; i < enabledGroupIDs.length; i++) {
			String id = enabledGroupIDs[i];
			if (grpid.equals(id)) {
				exists = true;
				if (state == false)
					enabledGroupIDs[i] = "";
			}
		}
		// Blanked entries are dropped here along with any entry shorter than two characters;
		// enabling adds the ID only if it was absent.
		ArrayList<String> newGrps = new ArrayList<String>();
		for (String cnt : enabledGroupIDs) {
			if (cnt.length() > 1)
				newGrps.add(cnt);
		}
		if (exists == false && state == true) {
			newGrps.add(grpid);
		}
		enabledGroupIDs = newGrps.toArray(new String[0]);
	}

	public String[][] getInstallQueue() {
		return InstallQueue;
	}

	public void createQueue() {
		ArrayList<String[]> TempQueue = new ArrayList<String[]>();
		Arrays.sort(enabledGroupIDs);
		for (String id : enabledGroupIDs) {
			ArrayList<String[]> loadedGroup = groupsplitted.get(id);
			for (String[] lines : loadedGroup) {
				// Columns from index 2 on are kept, so ["010","exec","setup.exe","/q"] becomes
				// ["setup.exe","/q"].
				if (lines[1].equalsIgnoreCase("msg") || lines[1].equalsIgnoreCase("exec") || lines[1].equalsIgnoreCase("requireExec"))
					TempQueue.add(Arrays.copyOfRange(lines, 2, lines.length));
			}
		}

		InstallQueue = new String[TempQueue.size()][];

		for (int i = 0; i < InstallQueue.length; i++) {
			InstallQueue[i] = TempQueue.get(i);
		}
	}
}
