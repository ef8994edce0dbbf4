/*
 * Loads a YAML package declaration through SnakeYAML's SafeConstructor and keeps the packs named
 * under "packagebases" in parallel lists and arrays that share one index per pack: resolved entry,
 * name, ID, installed, scheduled, installable and parent index. getPackEntry resolves each ID
 * through conditional entries, and packs that resolve to an empty map are dropped. setPackageState
 * changes one pack's schedule, and revalidate pushes installability down its dependency subtree.
 * packagesQueue then turns scheduled packs that are not installed into disk-wait and script steps.
 */
package de.valdafen.izc.InstallPak;

import de.valdafen.izc.tools.IOtools.FileTK;
import de.valdafen.izc.tools.baseTools.Messagers;
import de.valdafen.izc.tools.baseTools.Tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlInstallFiles implements InstallFilesManagerAPI {

	private String packagesDeclaration;
	/**
	 * Set only when the top-level "flags" list contains "multidisk"; it enables the disk-wait
	 * steps in packagesQueue.
	 */
	private boolean multidisk;
	private Map<String, Object> packRaw;
	private List<Map<String, String>> packagesParsed;
	private List<String> packNames;
	private List<String> packIDs;
	private boolean[] packsInstalled;
	private boolean[] packsScheduled;
	private boolean[] packsInstallable;
	/**
	 * Index of the pack's dependsOn parent in packIDs, or -1 when it has none or that ID was not
	 * accepted.
	 */
	private int[] packsParent;

	public YamlInstallFiles(String filepath) {
		try {
			this.packagesDeclaration = filepath;
			Yaml y = new Yaml(new SafeConstructor());
			this.packRaw = (Map<String, Object>) y.load(new FileInputStream(filepath));
			List<String> Flags = (List<String>) this.packRaw.get("flags");
			if (Flags != null && Flags.contains("multidisk")) this.multidisk = true;
			List<String> startingPoints = (List<String>) this.packRaw.get("packagebases");
			this.packagesParsed = new ArrayList<Map<String, String>>();
			this.packNames = new ArrayList<String>();
			this.packIDs = new ArrayList<String>();
			// Packs keep the order of "packagebases"; skipped packs take no index, so indexes
			// count only accepted packs.
			for (String pid : startingPoints) {
				Map<String, String> pret = getPackEntry(pid);
				if (!pret.isEmpty()) {
					this.packIDs.add(pid);
					this.packNames.add(pret.get("Name"));
					this.packagesParsed.add(pret);
				}
			}
			int packsCount = this.packIDs.size();
			this.packsInstalled = new boolean[packsCount];
			this.packsInstallable = new boolean[packsCount];
			this.packsScheduled = new boolean[packsCount];
			this.packsParent = new int[packsCount];
			// Packs are filled in index order, so a parent listed after its child still reads
			// false for scheduled and installable in the dependsOn check.
			for (int i = 0; i < packsCount; i++) {
				this.packsInstallable[i] = true;
				Map<String, String> pdata = this.packagesParsed.get(i);
				if (pdata.containsKey("detectInstall")) this.packsInstalled[i] = SharedUtils.detectInstall(pdata.get("detectInstall"));
				else this.packsInstalled[i] = false;
				if (pdata.containsKey("defaultEnabled")) this.packsScheduled[i] = Boolean.valueOf(pdata.get("defaultEnabled"));
				else this.packsScheduled[i] = false;
				if (pdata.containsKey("dependsOn")) {
					this.packsParent[i] = this.packIDs.indexOf(pdata.get("dependsOn"));
					// as in revalidate: a pack not installed needs its parent scheduled and
					// installable, and a parent missing from the list leaves it not installable
					if ((this.packsParent[i] == -1 || !this.packsInstallable[this.packsParent[i]] || !this.packsScheduled[this.packsParent[i]]) && !this.packsInstalled[i]) this.packsInstallable[i] = false;
				} else {
					this.packsParent[i] = -1;
					this.packsInstallable[i] = true;
				}
				revalidate(0);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Resolves a pack ID to its attribute map. Without "Condition" the raw map is returned;
	 * otherwise SharedUtils.checkCondition picks "ifnode" when true or "elsenode" when false, and
	 * that ID is resolved the same way. Example: if A has a condition that holds and ifnode B, A
	 * yields B's map. A branch without its node yields an empty map, and an undeclared ID shows a
	 * message and ends the process.
	 */
	private Map<String, String> getPackEntry(String packID) {
		Map<String, String> rawData = (Map<String, String>) this.packRaw.get(packID);
		if (rawData == null) {
			Messagers.SingleLineMsg("Package " + packID + " nicht deklariert! Error 0x0416414D", "Okay");
			System.exit(68567373);
		}
		if (rawData.containsKey("Condition")) {
			boolean conditionResult = SharedUtils.checkCondition(rawData.get("Condition"));
			if (conditionResult) {
				if (rawData.containsKey("ifnode")) {
					String fid = rawData.get("ifnode");
					return getPackEntry(fid);
				} else {
					return new HashMap<String, String>();
				}
			} else {
				if (rawData.containsKey("elsenode")) {
					String fid = rawData.get("elsenode");
					return getPackEntry(fid);
				} else {
					return new HashMap<String, String>();
				}
			}
		} else {
			return rawData;
		}
	}

	@Override
	public String[] getPacksInPackage() {
		return this.packNames.toArray(new String[0]);
	}

	@Override
	public boolean getPackInstalled(int packnr) {
		return this.packsInstalled[packnr];
	}

	@Override
	public boolean getPackInstallable(int packid) {
		return this.packsInstallable[packid];
	}

	@Override
	public int getDependencyParent(int packid) {
		return this.packsParent[packid];
	}

	/**
	 * Linear scan collecting each index whose parent is packID; passing -1 returns every root
	 * pack.
	 */
	@Override
	public int[] getChildPacks(int packID) {
		ArrayList<Integer> tmp = new ArrayList<Integer>();
		for (int i = 0; i < this.packsParent.length; i++) {
			int b = this.packsParent[i];
			if (b == packID) tmp.add(i);
		}
		int[] r = new int[tmp.size()];
		for (int i = 0; i < tmp.size(); i++) {
			r[i] = tmp.get(i);
		}
		return r;
	}

	@Override
	public void setPackageState(int packageID, boolean state) {
		// An installed pack stays scheduled even when state is false.
		this.packsScheduled[packageID] = (state || this.packsInstalled[packageID]);
		revalidate(packageID);
	}

	/**
	 * A child loses installability when this pack is unscheduled or not installable, and regains
	 * it when this pack is both; an installed child is always installable. Each child is then
	 * revalidated, so a change reaches all descendants. Example: deselecting a parent makes its
	 * uninstalled children and grandchildren uninstallable.
	 */
	private void revalidate(int packID) {
		int[] c = getChildPacks(packID);
		for (int i : c) {
			if ((!this.packsScheduled[packID] || !this.packsInstallable[packID]) && !this.packsInstalled[i]) {
				this.packsInstallable[i] = false;
			}
			if ((this.packsScheduled[packID] && this.packsInstallable[packID]) || this.packsInstalled[i]) {
				this.packsInstallable[i] = true;
			}
			revalidate(i);
		}

	}

	@Override
	public boolean getIsScheduled(int packageID) {
		System.out.println("checking " + packageID + "|parent=" + this.packsParent[packageID]);
		// A pack counts as scheduled only when it is also installable.
		return this.packsScheduled[packageID] && this.packsInstallable[packageID];
	}

	@Override
	public String getPackageDescription(int packID) {
		Map<String, String> pd = this.packagesParsed.get(packID);
		return pd.containsKey("desc") ? pd.get("desc") : "no description";
	}

	@Override
	public String[][] packagesQueue() {
		String baseDir = FileTK.getFilePath(this.packagesDeclaration);
		// In disk mode, scripts resolve against Main.baseDir instead of the declaration's
		// directory.
		if (Main.diskMode)  baseDir = Main.baseDir;
		List<String[]> transferData = new ArrayList<String[]>();
		for (int i = 0; i < this.packagesParsed.size(); i++) {
			if (!this.packsInstalled[i]) {
				Map<String, String> map = this.packagesParsed.get(i);
				if (getIsScheduled(i)) {
					// Both key spellings are accepted; "waitDisk" wins when both exist because it
					// overwrites the slot.
					if (this.multidisk && (map.containsKey("waitDisk") || map.containsKey("waitdisk"))) {
						String[] waitDisk = new String[]{"waitDisk", map.get("waitdisk"), "Bitte n\u00c3\u00a4chste DVD einlegen"};
						if (map.containsKey("waitDisk")) waitDisk[1] = map.get("waitDisk");
						waitDisk[1] = Tools.replaceHashmarkedVars(waitDisk[1], "basedir", Main.baseDir);
						if (map.containsKey("waitMessage")) waitDisk[2] = map.get("waitMessage");
						transferData.add(waitDisk);
					}
					String[] packageItem = new String[]{"file", Tools.replaceHashmarkedVars(this.packagesParsed.get(i).get("script"),"basedir",baseDir)};
					transferData.add(packageItem);
				}
			}
		}
		// An empty queue yields a one-element array holding null, because toArray reuses the
		// supplied array and nulls the slot after the last element.
		return transferData.toArray(new String[][] {new String[] {}});
	}
}
