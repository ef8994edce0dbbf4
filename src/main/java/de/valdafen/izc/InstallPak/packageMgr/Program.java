/*
 * Holds the four values that one Registry row stores, read through its getters by
 * InstallationRegistry.registerProgram; the setters can change any field after construction, and
 * none is checked, so any may be null.
 */
package de.valdafen.izc.InstallPak.packageMgr;

public class Program {
	private String programID;

	private String name;
	private String uninstalLScript;
	private String Url;

	public Program(String programID, String name, String uninstalLScript,
				   String Url) {
		this.programID = programID;
		this.name = name;
		this.uninstalLScript = uninstalLScript;
		this.Url = Url;
	}


	public String getProgramID() {
		return programID;
	}

	public void setProgramID(String programID) {
		this.programID = programID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUninstalLScript() {
		return uninstalLScript;
	}

	public void setUninstalLScript(String uninstalLScript) {
		this.uninstalLScript = uninstalLScript;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}
}
