/*
 * Keeps a Registry table of installed programs in an SQLite file, one row per ProgramID with name,
 * update URL and uninstall script. The constructor opens one connection and creates the table if
 * it is absent; the other methods query or change rows through that connection until
 * disconnectRegistry closes it. After that, every other method throws BullshitRequestedException.
 * SQL errors are printed and swallowed, so a failed call gives the caller only an empty or null
 * result.
 */
package de.valdafen.izc.InstallPak.packageMgr;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class InstallationRegistry {
	private String dataBasePath;
	/**
	 * Set once by disconnectRegistry and never reset, so a disconnected registry cannot be reused.
	 */
	boolean disconnected = false;
	private Connection dbc;
	Statement st;

	public InstallationRegistry(String databasePath) {
		try {
			// If connecting fails, the exception is only printed and dbc stays null for every
			// later call.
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

			// ProgramID is the primary key, so the count can only be 0 or 1. The count is read
			// from the one row the cursor is moved to.
			if (rs.next() && rs.getInt(1) == 1)
				throw new BullshitRequestedException("Program " +
						"already registered");
			ps = dbc.prepareStatement("Insert into Registry " +
					"(ProgramID, ProgramName, UpdateURL, UninstallScript) values (?,?,?,?)");
			ps.setString(1, P.getProgramID());
			ps.setString(2, P.getName());
			ps.setString(3, P.getUrl());
			ps.setString(4, P.getUninstalLScript());
			ps.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	public void unregisterProgram(String programID) {
		// check if connection ok

		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}
		try {
			PreparedStatement ps = dbc.prepareStatement(
					"Delete from Registry where ProgramID=?");
			ps.setString(1, programID);
			ps.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	public String[] getInstalledProgramIDs() {
		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}
		ArrayList<String> ids = new ArrayList<>();
		try {
			// Gives an empty array both for an empty table and for a failed query.
			ResultSet rs = dbc.prepareStatement("Select ProgramID from Registry").executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return ids.toArray(new String[0]);
	}

	public String getProgramName(String pId) {
		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}
		try {
			PreparedStatement ps = dbc.prepareStatement(
					"Select ProgramName from Registry where ProgramID=?");
			ps.setString(1, pId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// Reached both when no row has pId and when the query failed.
		return null;
	}

	public Program getProgram() {
		if (disconnected) {
			throw new BullshitRequestedException("Database already unloaded!");
		}

		return null;
	}

}
