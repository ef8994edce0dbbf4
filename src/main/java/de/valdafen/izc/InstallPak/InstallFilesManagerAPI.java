package de.valdafen.izc.InstallPak;

/**
 * The packs of a package as the pack selection window sees them. Packs are addressed by their
 * index in getPacksInPackage.
 */
public interface InstallFilesManagerAPI {

    public String[] getPacksInPackage();

    public boolean getPackInstalled(int packnr);

    public boolean getPackInstallable(int packid);

    public int getDependencyParent(int packid);

    public int[] getChildPacks(int packID);

    public void setPackageState(int packageID, boolean state);

    public boolean getIsScheduled(int packageID);

    public String getPackageDescription(int packID);

    /**
     * The rows to install in order, as ExtendedInstallProgressGui walks them.
     */
    public String[][] packagesQueue();
}
