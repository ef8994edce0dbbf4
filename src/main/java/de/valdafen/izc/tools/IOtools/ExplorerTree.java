/*
 * Fills a DirectoryTree from the file system below a base path, scanning it once in the
 * constructor. rebuildDatabase walks the path with FileTK, gives the base path id 0 and each
 * walked entry an id from its position, and finds each entry's parent id through a map from
 * directory paths to ids. Both insert methods do nothing.
 */
package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.UiToolz.DirectoryTree;
import de.valdafen.izc.tools.baseTools.Tools;

import java.io.File;
import java.util.HashMap;

public class ExplorerTree extends DirectoryTree {
    String basePath;
    
    public ExplorerTree(String basepath) {
        
        this.basePath = basepath;
        rebuildDatabase();
    }

    @Override
    protected void rebuildDatabase() {
        System.err.println("Scanning directory.... please wait");
        String[] dirlist = FileTK.walkDirectoryRecursively(basePath);
        HashMap<String,String> Path2ID = new HashMap<>();
        DirectoryTreeNode temp=null;
        System.err.println(basePath);
        temp = new DirectoryTreeNode("0","0",basePath,true);
        // The root's key is basePath without its last character; entries whose parent path equals
        // that key get parent id 0.
        Path2ID.put(basePath.substring(0,basePath.length()-1), "0");
        directoryTree.add(temp);
        String fs = Tools.getFormatStrforThisAsMax(dirlist.length);
        System.err.println("Creating  TreeStructure........");
        // the walk holds the folder's entries only; ids start at 1, after the root's 0
        for(int i=0;i<dirlist.length;i++){
            String path = dirlist[i];
            if(path!=null){
                String parpath = FileTK.getFilePath(path);
                // A parent is found only if its directory came earlier in dirlist; otherwise
                // parentID is null.
                String parentID = Path2ID.get(parpath);
                String filename = FileTK.getFileName(path);
                // Ids follow the walk position, so a null entry still uses up its number.
                temp = new DirectoryTreeNode((i+1)+"",parentID,filename,FileTK.isDir(path));
                directoryTree.add(temp);
                if(new File(path).isDirectory()) Path2ID.put(path,(i+1)+"");
                // Progress prints at entry 0 and each 1000th entry after it, formatted with fs.
                if(i%1000==0){
                    String op=String.format(fs,i);
                    System.err.print(op+"processed");
                }
            }
        }
        System.err.println(dirlist.length+" processed");
    }
    
    
     private DirectoryTreeNode ut;

    /**
     * Nodes come only from the scan, so nothing is added here.
     */
    @Override
    public void insertDirectory(DirectoryTreeNode node) {
    }

    @Override
    public String getRootPathValue() {
        // String form of getRoot(); a null root becomes "null".
        return this.getRoot()+"";
    }

    @Override
    public void insertFile(DirectoryTreeNode node) {
    }
    
}
