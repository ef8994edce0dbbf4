/*
 * Keeps a DirectoryTree only in memory: directory and file nodes both go into the same
 * directoryTree collection, and autopopulateIDs is switched on at construction.
 */
package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.UiToolz.DirectoryTree;

public class RamTree extends DirectoryTree {

    public RamTree() {
	autopopulateIDs = true;
    }

    @Override
    public void insertDirectory(DirectoryTreeNode node) {
	directoryTree.add(node);
    }

    // the tree lives only in memory, nothing to rebuild
    @Override
    protected void rebuildDatabase() {

    }

    @Override
    public void insertFile(DirectoryTreeNode node) {
	directoryTree.add(node);
    }

    @Override
    public String getRootPathValue() {
	// A null root gives the text "null".
	return getRoot() + "";
    }

}
