/*
 * Backs a DirectoryTree with two database tables, one of directories and one of files, read and
 * written through a DBWriter. The constructor maps field keys to column names from "key:column"
 * strings, then loads every row into directoryTree through rebuildDatabase. insertDirectory and
 * insertFile add a row whose id the database assigns, reload the whole list, find the new node by
 * parent and name, and pass it to updateTreeTo on the Swing event thread.
 */
package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.UiToolz.DirectoryTree;
import de.valdafen.izc.tools.baseTools.Tools;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class DirectoryDB extends DirectoryTree {



    /*
     * Shorthand constructor
     */
    public  DirectoryDB(DBWriter dbcr,String dirlisttable,String filelisttable){
        // Default mapping: directory columns ID, name and parent; file columns ID, Mountpoint,
        // name, Description and RealPath.
        this(dbcr,dirlisttable,"id:ID|name:name|parent:parent",filelisttable,"id:ID|parent:Mountpoint|name:name|descript:Description|realpath:RealPath");

    }

    /**
     * Its connection cn is also used directly by executeInsert.
     */
    DBWriter dbc;

    /**
     * Filled from the structure strings; a key missing there leaves its column name as the empty
     * string.
     */
    private String dirRowParentID = "";
    private String dirRowID = "";
    private String DirRowName = "";
    private String dirTable ="";
    
    private String fileRowParentID="";
    private String FileRowID="";
    private String FileRowName="";
    private String FileRowDesc="";
    private String FileRowRealPath="";
    private String fileTable ="";
/**
 * Main Constructor.
 * @param dbcr DBWriter
 * @param dirlisttable Name of Table containing directories 
 * @param dirtableStruct Structure of Table. 3 Cols, <c>id:yourID|parent:yourParent|name:yourName</c> allunique
 * @param filelisttable  Name of Table containing Files
 * @param filetableStruct  Structure of Table. 5 Cols, <c>id:yourID|parent:yourParent|name:yourName|realpath:yourRealPath|descript:yourDesc</c> allunique
 */
public DirectoryDB(DBWriter dbcr,String dirlisttable,String dirtableStruct,String filelisttable,String filetableStruct){
        dbc=dbcr;
        dirTable = dirlisttable;
        fileTable = filelisttable;
        // Each '|'-separated entry is split at ':' into key and column, so
        // "id:ID|name:name|parent:parent" sets dirRowID to ID, DirRowName to name and
        // dirRowParentID to parent; unknown keys are skipped.
        for(String fdata : dirtableStruct.split("\\|")){
                String[] fdatas = fdata.split(":");
                switch(fdatas[0]){
                    case "id":dirRowID =  fdatas[1]; break;
                    case "parent":dirRowParentID = fdatas[1];break;
                    case "name":DirRowName = fdatas[1]; break;
                }
            }
        for(String fdata : filetableStruct.split("\\|")){
                String[] fdatas = fdata.split(":");
                switch(fdatas[0]){
                    case "id":FileRowID =  fdatas[1]; break;
                    case "parent":fileRowParentID = fdatas[1];break;
                    case "name":FileRowName = fdatas[1]; break;
                    case "descript":FileRowDesc = fdatas[1]; break;
                    case "realpath":FileRowRealPath = fdatas[1]; break;
                }
        }
    // Runs only after the column names are set, because its queries are built from them.
    rebuildDatabase();
}

   @Override
public String getRootPathValue() {
       return "root";
   }

   @Override
protected void rebuildDatabase (){
        // A new list each call, so the tree is reread in full from both tables.
        directoryTree = new ArrayList<DirectoryTreeNode>();
        String[][] directoryTable =dbc.queryTable("Select "+dirRowID+","+dirRowParentID+","+DirRowName+" from "+dirTable);
        // The column order fixes the indexes below: 0 id, 1 parent, 2 name, 3 real path, 4
        // description.
        String[][] filetable =dbc.queryTable("Select "+FileRowID+","+fileRowParentID+","+FileRowName+","+FileRowRealPath+","+FileRowDesc+" from "+fileTable);

        for(String[] lines : directoryTable){
                directoryTree.add(new DirectoryTreeNode(lines[0],lines[1],lines[2],true));
        }
        for(String[] lines : filetable){
                // The "F" prefix keeps a file and a directory with the same numeric id apart in
                // the one list; slot 0 gets the real path and slot 1 the description.
                DirectoryTreeNode dtn =new DirectoryTreeNode("F"+lines[0],lines[1],lines[2],false);
                dtn.addAdditionalData(0,lines[3]);
                dtn.addAdditionalData(1,lines[4]);
                directoryTree.add(dtn);
        }

}

/**
 * Keeps the node found after an insert for the Runnable queued to the event thread, which reads it
 * when it runs.
 */
private DirectoryTreeNode ut;

/**
 * Binds each value as a string parameter in order from index 1; an SQL error is printed and the
 * caller still reloads.
 */
private void executeInsert(String query, String... values) {
    Tools.DebugHelperPrint(query,true,"Toolkit.enableFinerDebug");
    try (PreparedStatement ps = dbc.cn.prepareStatement(query)) {
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
        ps.executeUpdate();
    } catch (SQLException e) {
        e.printStackTrace();
    }
}

@Override
public void insertDirectory(DirectoryTreeNode node) {
    String targetID =  node.getParentID();

    // The id column gets null so the database assigns it; parent and name are bound parameters.
    String inserterQuery ="Insert into "+dirTable+" ("+dirRowID+","+dirRowParentID+","+DirRowName+") VALUES(null,?,?)";
    executeInsert(inserterQuery, targetID, node.toString());

    rebuildDatabase();
    ut = null;
    // the database gave the node its id, so it is found by its parent and name
    for(int i=0;i<directoryTree.size();i++){
            // The loop does not stop at a match, so with several nodes of the same parent and name
            // the last one in the list wins; with none, ut stays null.
            if(node.getParentID().equals(directoryTree.get(i).getParentID()) && directoryTree.get(i).toString().equals(node.toString())){
                            ut = directoryTree.get(i);
                            Tools.DebugHelperPrint(ut+"|updateTrg", true, "Toolkit.enableFinerDebug");
            }
    }
    // The tree update is queued for the Swing event thread instead of running on the calling
    // thread.
    SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                    updateTreeTo(ut);
            }
    });
}

@Override
public void insertFile(DirectoryTreeNode node) {
    String targetID =  node.getParentID();
    // Bound values follow the column list: parent, name, real path from slot 0, description from
    // slot 1.
    String inserterQuery ="Insert into "+fileTable+" ("+FileRowID+","+fileRowParentID+","+FileRowName+","+FileRowRealPath+","+FileRowDesc+") VALUES(null,?,?,?,?)";
    executeInsert(inserterQuery, targetID, node.toString(), node.getAdditionalData(0), node.getAdditionalData(1));

    rebuildDatabase();
    ut = null;
    // the database gave the node its id, so it is found by its parent and name
    for(int i=0;i<directoryTree.size();i++){
            // File nodes in the list carry the "F" id prefix, so the match uses parent and name,
            // not id.
            if(node.getParentID().equals(directoryTree.get(i).getParentID()) && directoryTree.get(i).toString().equals(node.toString())){
                            ut = directoryTree.get(i);
                            Tools.DebugHelperPrint(ut+"|updateTrg", true, "Toolkit.enableFinerDebug");
            }
    }
    SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                    updateTreeTo(ut);
            }
    });
}

}
