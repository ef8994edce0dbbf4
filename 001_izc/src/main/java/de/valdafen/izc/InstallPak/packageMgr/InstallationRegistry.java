package de.valdafen.izc.InstallPak.packageMgr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Keeps installed programs in an SQLite table Registry, one row per ProgramID. The table is
 * created if it is not there yet.
 */
public class InstallationRegistry {
	private String dataBasePath;
	boolean disconnected = false;
	private Connection dbc;
	Statement st;

	public InstallationRegistry(String databasePath) {
		try {
			// On SQLException the error is only printed, so dbc and st stay null and later calls
			// fail with NullPointerException.
			dbc = DriverManager.getConnection("jdbc:sqlite:" + databasePath);
			st = dbc.createStatement();
			st.executeUpdate("CREATE  TABLE  IF NOT EXISTS \"main\".\"Registry\"" +
					" (\"ProgramID\" VARCHAR PRIMARY KEY  NOT NULL , \"ProgramName\" VARCHAR," +
					" \"UpdateURL\" TEXT, \"UninstallScript\" TEXT)");
		} catch (SQLException ex) {
			ex.printStackTrace();
			System.out.println("Database not found");
		}

	}

	public void disconnectRegistry() {
		// dispose database connection
		disconnected = true;
		try {
			dbc.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	public void registerProgram(Program P) {
		// check if connection ok
		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}
		// check if pre-registered
		try {
			PreparedStatement ps = dbc.prepareStatement(
					"Select count(*) from Registry where ProgramID=?");
			ps.setString(1, P.getProgramID());
			ResultSet rs = ps.executeQuery();

			// ProgramID is the primary key, so the count can only be 0 or 1.
			if (rs.getInt(1) == 1)
				throw new BullshitRequestedException("Program " +
						"already registered");
		} catch (SQLException ex) {
			// The duplicate exception is a RuntimeException and passes through this catch; only
			// SQL errors are printed and swallowed.
			ex.printStackTrace();
		}
	}

	public void unregisterProgram(String programID) {
		// check if connection ok

		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}
	}

	public String[] getInstalledProgramIDs() {
		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}
		return null;
	}

	public String getProgramName(String pId) {
		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}
		return null;
	}

	public Program getProgram() {
		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}

		return null;
	}

}
