/*
 * Reads a pack description file and works out which packs are already on the machine and which may
 * be installed. It then builds the entry list that InstallProgressGui's pack constructor consumes.
 * loadPackageData groups rows by pack ID, fills DetectedPacks through detectInstall checks and
 * schedules every pack not detected. setPackInstallState changes that schedule and drops packs
 * whose req dependency is neither detected nor scheduled. createQueue turns the scheduled packs'
 * packfile and waitdisk rows into packfile: and waitdisk: entries.
 */
package de.valdafen.izc.InstallPak.legacy;

import de.valdafen.izc.InstallPak.izsetupReader;
import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.IOtools.registryReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PackManager {
	/**
	 * Maps a pack ID to its rows in file order; each row holds pack ID, key and value.
	 */
	private HashMap<String, ArrayList<String[]>> groupsplitted = new HashMap<String, ArrayList<String[]>>();

	private String[] installingPacks;
	private String[] AllPacks;
	private String[] DetectedPacks;
	private String[] queue;

	public String[] getPackList() {
		String[] ret = new String[AllPacks.length];
		for (int i = 0; i < AllPacks.length; i++) {
			String id = AllPacks[i];
			ArrayList<String[]> group = groupsplitted.get(id);
			for (String[] rowSplit : group) {
				if (rowSplit[1].equalsIgnoreCase("pack")) {
					// The value of the pack row is the display name; a pack without one leaves
					// null in its slot.
					ret[i] = id + "|" + rowSplit[2];
				}
			}
		}
		return ret;
	}

	public void loadPackageData(String path) {
		String[][] data = izsetupReader.getSysSpezSetupFile(path, true, true);

		String groupID = "000";
		String previousGRPID = "000";
		ArrayList<String[]> SubGroup = new ArrayList<String[]>();
		for (String[] line : data) {
			if (line != null) {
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
		// The last group is stored even when empty, so a file with no grouped rows yields a single
		// pack "000" with no rows.
		groupsplitted.put(previousGRPID, SubGroup);
		String[] groupIDs = groupsplitted.keySet().toArray(new String[0]);
		Arrays.sort(groupIDs);
		AllPacks = groupIDs;
		// Must run after AllPacks is set and before the installable filter below, which reads
		// DetectedPacks.
		checkForpackInstalled();
		ArrayList<String> installables = new ArrayList<String>();
		for (String id : AllPacks) {
			if (packIsInstalled(id) == false) {
				installables.add(id);
			}
		}
		installingPacks = installables.toArray(new String[0]);
		Arrays.sort(installingPacks);
	}

	public void setPackInstallState(String packid, boolean state) {
		boolean exists = false;
		for (int i = 0; i < installingPacks.length; i++) {
			String id = installingPacks[i];
			if (packid.equals(id)) {
				exists = true;
				if (state == false)
					installingPacks[i] = "";
			}
		}
		ArrayList<String> newGrps = new ArrayList<String>();
		for (String cnt : installingPacks) {
			if (cnt.length() > 1)
				newGrps.add(cnt);
		}
		if (exists == false && state == true) {
			newGrps.add(packid);
		}
		installingPacks = newGrps.toArray(new String[0]);

		newGrps = new ArrayList<String>();//ugly duplicate
		for (String cnt : installingPacks) {
			// Re-checks dependencies after the change: unscheduling pack 010 also drops a
			// scheduled pack 020 whose req is 010, unless 010 is detected.
			if (packIsInstallable(cnt) == true)
				newGrps.add(cnt);
		}
		installingPacks = newGrps.toArray(new String[0]);
	}

	public boolean packIsInstallable(String packid) {
		return packIsInstallable(packid, false);
	}

	public boolean packIsInstallable(String packid, boolean blocksItself) {
		String reqPack = packDependency(packid);
		// A detected dependency makes the pack installable at once, before the blocksItself check
		// is reached.
		for (String pack : DetectedPacks) {
			if (reqPack.equalsIgnoreCase(pack))
				return true;
		}

		// a pack that is already scheduled counts as not installable
		if (blocksItself == true) {
			for (String pack : installingPacks) {
				if (packid.equalsIgnoreCase(pack)) {
					return false;
				}
			}
		}

		// installable if the required pack is scheduled and itself installable
		for (String pack : installingPacks) {
			// Follows req links through scheduled packs. Pack 030 needing 020, which needs 010, is
			// installable when 020 is scheduled and 010 is either detected or scheduled with no
			// req of its own.
			if (reqPack.equalsIgnoreCase(pack) && packIsInstallable(reqPack)) {
				return true;
			}
		}

		if (reqPack.equals("none")) {
			return true;
		} else {
			return false;
		}

	}

	public boolean packIsInstalled(String packid) {
		for (String cntnt : DetectedPacks) {
			if (cntnt.equalsIgnoreCase(packid))
				return true;
		}
		return false;
	}

	public boolean packIsScheduled(String packid) {
		for (String cntnt : installingPacks) {
			if (cntnt.equalsIgnoreCase(packid))
				return true;
		}
		return false;
	}

	/**
	 * Checks the dependency of the given package.
	 * no-recursion!
	 *
	 * @param packid ID of the Pckage
	 * @return <i>none</i> if no dependency can be found, the package ID if one was found.
	 */
	public String packDependency(String packid) {
		ArrayList<String[]> selectedPack = groupsplitted.get(packid);
		// Only the first req row counts, so a pack has at most one dependency.
		for (String[] linesegs : selectedPack) {
			if (linesegs[1].equalsIgnoreCase("req")) {
				return linesegs[2];
			}
		}
		return "none";
	}

	public String getPackDescription(String packid) {
		ArrayList<String[]> selectedPack = groupsplitted.get(packid);
		for (String[] linesegs : selectedPack) {
			if (linesegs[1].equalsIgnoreCase("Description")) {
				return linesegs[2];
			}
		}
		return "Error 0x0404: keine Beschreiubung gefunden";
	}

	public String getPackName(String packid) {
		ArrayList<String[]> selectedPack = groupsplitted.get(packid);
		for (String[] linesegs : selectedPack) {
			if (linesegs[1].equalsIgnoreCase("pack")) {
				return linesegs[2];
			}
		}
		return "Error 0x0404: kein Name gefunden";
	}

	/**
	 * only for internal use
	 */
	private void checkForpackInstalled() {
		ArrayList<String> installedPack = new ArrayList<String>();
		for (int i = 0; i < AllPacks.length; i++) {
			String id = AllPacks[i];
			ArrayList<String[]> group = groupsplitted.get(id);
			for (String[] rowSplit : group) {
				if (rowSplit[1].equalsIgnoreCase("detectInstall")) {
					String detecString = rowSplit[2];
					if (detecString.substring(0, 7).equalsIgnoreCase("File://")) {
						String detecpart = detecString.substring(7);
						if (FileTK.checkDirExist(detecpart)) {
							installedPack.add(id);
						}
					}
					if (detecString.substring(0, 6).equalsIgnoreCase("Reg://")) {
						String detecpart = detecString.substring(6);
						if (registryReader.checkExistenceOfRegKey(detecpart) || registryReader.checkExistenceOfRegKeyEntry(detecpart)) {
							installedPack.add(id);
						}
					}
				}
			}
		}
		DetectedPacks = installedPack.toArray(new String[0]);
	}

	public void createQueue() {
		// Sorting makes the queue follow pack ID order; within a pack, rows keep file order.
		Arrays.sort(installingPacks);

		ArrayList<String> queuetmp = new ArrayList<String>();
		for (String id : installingPacks) {
			ArrayList<String[]> grpldr = groupsplitted.get(id);
			for (String[] data : grpldr) {
				if (data[1].equalsIgnoreCase("packfile")) {
					queuetmp.add("packfile:" + data[2]);
				}
				if (data[1].startsWith("waitdisk:")) {
					// The key's suffix after waitdisk: becomes the label and the value becomes the
					// folder: key waitdisk:Disk 2 with value X:/pak2 gives waitdisk:X:/pak2|Disk
					// 2.
					queuetmp.add("waitdisk:" + data[2] + "|" + data[1].substring(9));
				}
			}
		}

		queue = queuetmp.toArray(new String[0]);
	}

	public String[] getQueue() {
		return queue;
	}
}
