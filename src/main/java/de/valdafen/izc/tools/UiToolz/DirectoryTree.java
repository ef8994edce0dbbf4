/*
 * Presents a flat list of DirectoryTreeNode records as a Swing TreeModel, in which a node's
 * children are the records whose parent ID equals its ID and the root is the list's first record.
 * Backslash-separated path strings such as "\docs\img" are resolved by walking down from the root
 * and matching each segment against the children's toString values; getDirectoryContent,
 * insertDirectory, nodeIsFile and getNodeID all walk this way. Subclasses provide storage through
 * the abstract insert and rebuild methods. updateTreeTo tells the registered listeners about an
 * inserted node, and getPathToThis rebuilds that node's path by following parent IDs up to the
 * root.
 */
package de.valdafen.izc.tools.UiToolz;

import de.valdafen.izc.tools.IOtools.DirectoryTreeNode;
import de.valdafen.izc.tools.baseTools.Tools;
import de.valdafen.izc.tools.baseTools.arraytools;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class DirectoryTree implements TreeModel {

    /**
     * Listeners that updateTreeTo notifies, in the order they were registered.
     */
    protected ArrayList<TreeModelListener> tml;
    /**
     * Every node, held flat; getRoot takes index 0, and each child lookup scans the whole list, so
     * children keep their order in this list.
     */
    protected ArrayList<DirectoryTreeNode> directoryTree;
    // nodes built by insertDirectory(String) get an id of their own when set
    protected boolean autopopulateIDs = false;

    public DirectoryTree() {
        tml = new ArrayList<>();
        directoryTree = new ArrayList<>();
    }

    public abstract void insertDirectory(DirectoryTreeNode dirnode);

    protected abstract void rebuildDatabase();

    public abstract void insertFile(DirectoryTreeNode filenode);

    public abstract String getRootPathValue();

    /**
     * Hands the reload to the subclass's rebuildDatabase.
     */
    public void forceReload() {
        rebuildDatabase();
    }

    /**
     * Removes every ">>>" marker that getDirectoryContent adds to directory names, so a listed
     * name can be passed back as a path segment: "\docs>>>\img" becomes "\docs\img".
     */
    private String clearPathFromInvalidSt00f(String path) {
        return path.replaceAll(">>>", "");
    }

    /**
     * Get content inside a directory.
     */
    public String[] getDirectoryContent(String path) {
        path = clearPathFromInvalidSt00f(path);
        // The starting array is replaced in both branches before it is read.
        DirectoryTreeNode[] content = new DirectoryTreeNode[]{new DirectoryTreeNode("0", "0", "Fotze", true)};
        DirectoryTreeNode rn = (DirectoryTreeNode) getRoot();
        // A single backslash stands for the root; any other path must begin with one separator,
        // because an empty string makes substring(1) throw.
        if (path.equals("\\")) {
            int cc = getChildCount(rn);
            content = new DirectoryTreeNode[cc];
            for (int i = 0; i < content.length; i++) {
                content[i] = (DirectoryTreeNode) getChild(rn, i);
            }
        } else {
            path = path.substring(1);
            DirectoryTreeNode currentNode = rn;
            // The regex "\\\\" matches one backslash, so "docs\img" splits into ["docs", "img"],
            // and a trailing separator yields no empty last segment.
            String[] PathSplitted = path.split("\\\\");
            for (int i = 0; i < PathSplitted.length; i++) {
                String pe = PathSplitted[i];
                int ct = getChildCount(currentNode);
                content = new DirectoryTreeNode[ct];
                for (int j = 0; j < content.length; j++) {
                    content[j] = (DirectoryTreeNode) getChild(currentNode, j);
                }
                // When no child matches, currentNode stays where it is, so an unknown segment is
                // skipped and the walk goes on from the same folder.
                for (DirectoryTreeNode chk : content) {
                    if ((chk + "").equals(pe)) {
                        currentNode = chk;
                        break;
                    }
                }
            }
            // The result is the listing of the last folder reached.
            int ct = getChildCount(currentNode);
            content = new DirectoryTreeNode[ct];
            for (int j = 0; j < content.length; j++) {
                content[j] = (DirectoryTreeNode) getChild(currentNode, j);
            }
        }
        String[] rtvl;
        rtvl = new String[content.length];
        for (int i = 0; i < rtvl.length; i++) {
            // Directory names get the ">>>" suffix that clearPathFromInvalidSt00f strips again.
            if (content[i].isDirectory()) {
                rtvl[i] = content[i] + ">>>";
            } else {
                rtvl[i] = content[i] + "";
            }
        }
        return rtvl;
    }

    /**
     * Add a directory to the tree
     */
    public void insertDirectory(String path) {
        path = clearPathFromInvalidSt00f(path);
        DirectoryTreeNode[] content = new DirectoryTreeNode[]{new DirectoryTreeNode("0", "0", "Fotze", true)};
        DirectoryTreeNode rn = (DirectoryTreeNode) getRoot();
        // The root itself is never inserted.
        if (path.equals("\\")) {

        } else {
            path = path.substring(1);
            DirectoryTreeNode currentNode = rn;
            String[] PathSplitted = path.split("\\\\");
            // the walk goes through the folders above the new one, which must all be there
            for (int i = 0; i < PathSplitted.length - 1; i++) {
                String pe = PathSplitted[i];
                DirectoryTreeNode above = currentNode;
                int ct = getChildCount(currentNode);
                content = new DirectoryTreeNode[ct];
                for (int j = 0; j < content.length; j++) {
                    content[j] = (DirectoryTreeNode) getChild(currentNode, j);
                }
                for (DirectoryTreeNode chk : content) {
                    if ((chk + "").equals(pe)) {
                        currentNode = chk;
                        break;
                    }
                }
                // No child matched this segment, so the parent folder is missing and nothing is
                // inserted.
                if (currentNode == above) {
                    return;
                }
            }
            // a folder that is there already is not added again
            int ct = getChildCount(currentNode);
            for (int j = 0; j < ct; j++) {
                if ((getChild(currentNode, j) + "").equals(PathSplitted[PathSplitted.length - 1])) {
                    return;
                }
            }
            // The new folder hangs under the last folder walked: for "\docs\img" it is named "img"
            // and takes the ID of "docs" as its parent ID.
            String pid = currentNode.getNodeID();
            // The node is built with a null node ID unless autopopulateIDs gives it one; the
            // subclass's insertDirectory receives it as it is.
            insertDirectory(new DirectoryTreeNode(null, pid, PathSplitted[PathSplitted.length - 1], true, autopopulateIDs));
        }
    }

    /**
     * Linear scan that returns the first node with the given ID, or null when none has it.
     */
    public DirectoryTreeNode getNodeWithID(String ID) {
        for (DirectoryTreeNode dtn : directoryTree) {
            if (dtn.getNodeID().equals(ID)) {
                return dtn;
            }
        }
        return null;
    }

    @Override
    public Object getRoot() {
        // Throws IndexOutOfBoundsException while the list is empty.
        return directoryTree.get(0);
    }

    /**
     * Check if node is a file.
     */
    public boolean nodeIsFile(String path) {
        path = clearPathFromInvalidSt00f(path);
        DirectoryTreeNode[] content = new DirectoryTreeNode[]{new DirectoryTreeNode("0", "0", "Fotze", true)};
        DirectoryTreeNode rn = (DirectoryTreeNode) getRoot();
        // For the root path the answer is about the root node itself.
        if (path.equals("\\")) {
            return !rn.isDirectory();
        } else {
            path = path.substring(1);
            DirectoryTreeNode currentNode = rn;
            String[] PathSplitted = path.split("\\\\");
            // Same walk as getDirectoryContent, so an unknown name reports on the nearest folder
            // matched above it.
            for (int i = 0; i < PathSplitted.length; i++) {
                String pe = PathSplitted[i];
                int ct = getChildCount(currentNode);
                content = new DirectoryTreeNode[ct];
                for (int j = 0; j < content.length; j++) {
                    content[j] = (DirectoryTreeNode) getChild(currentNode, j);
                }
                for (DirectoryTreeNode chk : content) {
                    if ((chk + "").equals(pe)) {
                        currentNode = chk;
                        break;
                    }
                }
            }
            return !currentNode.isDirectory();
        }
    }

    /**
     * Get ID of node specified by path.
     */
    public String getNodeID(String path) {
        path = clearPathFromInvalidSt00f(path);
        DirectoryTreeNode[] content = new DirectoryTreeNode[]{new DirectoryTreeNode("0", "0", "Fotze", true)};
        DirectoryTreeNode rn = (DirectoryTreeNode) getRoot();
        if (path.equals("\\")) {
            // Also prints the root's ID to standard error.
            System.err.println(rn.getNodeID());
            return rn.getNodeID();
        } else {
            path = path.substring(1);
            DirectoryTreeNode currentNode = rn;
            String[] PathSplitted = path.split("\\\\");
            for (int i = 0; i < PathSplitted.length; i++) {
                String pe = PathSplitted[i];
                int ct = getChildCount(currentNode);
                content = new DirectoryTreeNode[ct];
                for (int j = 0; j < content.length; j++) {
                    content[j] = (DirectoryTreeNode) getChild(currentNode, j);
                }
                for (DirectoryTreeNode chk : content) {
                    if ((chk + "").equals(pe)) {
                        currentNode = chk;
                        break;
                    }
                }
            }
            return currentNode.getNodeID();
        }
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        tml.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        tml.remove(l);
    }

    @Override
    public Object getChild(Object parent, int index) {
        // The child list is rebuilt on every call, so index i means the i-th matching record in
        // directoryTree at that moment.
        ArrayList<DirectoryTreeNode> localList = getNodeList(parent);
        return localList.get(index);
    }

    private ArrayList<DirectoryTreeNode> getNodeList(Object parent) {
        ArrayList<DirectoryTreeNode> localList = new ArrayList<>();
        String parentID = ((DirectoryTreeNode) parent).getNodeID();
        for (DirectoryTreeNode tNode : directoryTree) {
            // A record whose parent ID equals its own ID is skipped, so a root that names itself
            // as parent is never its own child, and records with a null parent ID are nobody's
            // child.
            if ((tNode.getParentID() != null && tNode.getParentID().equals(parentID)) && (!(tNode.getNodeID().equals(tNode.getParentID())))) {
                localList.add(tNode);
            }
        }
        return localList;
    }

    @Override
    public int getChildCount(Object parent) {
        ArrayList<DirectoryTreeNode> localList = getNodeList(parent);
        return localList.size();
    }

    @Override
    public boolean isLeaf(Object node) {
        // Any directory counts as a non-leaf, even one without children.
        return !((DirectoryTreeNode) node).isDirectory();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {

    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        ArrayList<DirectoryTreeNode> localList = getNodeList(parent);
        // Returns -1 when child is not among parent's current children.
        return localList.indexOf(child);
    }

    public DirectoryTreeNode getSelectedNode(TreePath selp) {
        return (DirectoryTreeNode) selp.getLastPathComponent();
    }

    /**
     * Updates changes in the tree to all registered listeners
     *
     * @param node the last node of the tree path added.
     */
    public void updateTreeTo(DirectoryTreeNode node) {
        // The node must already be in directoryTree and connect to the root, since a null path
        // from getPathToThis, or the root having no parent path, throws here.
        TreePath ptn = getPathToThis(node);
        // the event names the parent's path, and the node with its index there
        Object parent = ptn.getParentPath().getLastPathComponent();
        TreeModelEvent tme = new TreeModelEvent(this, ptn.getParentPath(), new int[]{getIndexOfChild(parent, node)}, new Object[]{node});
        for (TreeModelListener tmll : tml) {
            tmll.treeNodesInserted(tme);
            try {
                // Each listener is followed by a 10 ms pause on the calling thread, and an
                // interrupt during the pause is dropped.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * With records root R(id 1, parent 1), D(2, parent 1), I(3, parent 2) in that order, the first
     * pass finds D and the second finds R, so revPath [I, D, R] reversed gives the path R, D, I.
     */
    public synchronized TreePath getPathToThis(DirectoryTreeNode n) {
        DirectoryTreeNode root = (DirectoryTreeNode) getRoot();
        DirectoryTreeNode currentTreePos = n;
        ArrayList<DirectoryTreeNode> revPath = new ArrayList<>();
        String pid = n.getParentID();
        revPath.add(currentTreePos);
        boolean sil = true;
        boolean foundNothing = true;
        while (sil) {
            // each pass must find the next parent, else the chain is broken
            foundNothing = true;
            for (int i = 0; i < directoryTree.size(); i++) {
                DirectoryTreeNode ldtn = directoryTree.get(i);
                // Records with a null parent ID are never taken as a parent, so the walk can only
                // end if the root carries a non-null parent ID, such as its own ID.
                if (ldtn.getParentID() != null) {
                    if (ldtn.getNodeID().equals(pid)) {
                        currentTreePos = ldtn;
                        Tools.DebugHelperPrint(ldtn + "|discov", true, "Toolkit.enableFinerDebug");
                        foundNothing = false;
                        revPath.add(currentTreePos);
                    }
                }else{
                    Tools.DebugHelperPrint("FARK",true,"Toolkit.enableFinerDebug");
                }
                // foundNothing is cleared only by a match, so null is returned when a full pass
                // finds no further parent.
                if (foundNothing && i == directoryTree.size() - 1) {
                    return null;
                } else if (currentTreePos.getNodeID().equals(root.getNodeID())) {
                    sil = false;
                    break;
                } else {
                    // Without a match this re-reads the current node's parent ID; after a match
                    // the same pass keeps looking for the next parent further down the list.
                    pid = currentTreePos.getParentID();
                    Tools.DebugHelperPrint(pid + "|" + currentTreePos + "|parentIDandCurrentTree", true, "Toolkit.enableFinerDebug");
                }
            }
        }
        // revPath was collected child-first; TreePath needs the root first.
        Object[] path = arraytools.arrayReverse(revPath.toArray());
        return new TreePath(path);
    }
}
