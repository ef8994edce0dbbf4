/*
 * Unchecked exception, so callers need not declare it; InstallationRegistry throws it after
 * disconnecting or on a duplicate ProgramID.
 */
package de.valdafen.izc.InstallPak.packageMgr;

public class BullshitRequestedException extends RuntimeException {
	public BullshitRequestedException(){
		super();
	}
	public BullshitRequestedException(String msg){
		super(msg);
	}
}
