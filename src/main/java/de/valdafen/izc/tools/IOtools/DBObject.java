/*
 * Holds a constructor that joins the column names with spaces and forms a select-by-primary-key
 * query string from the table, key name and key value.
 */
package de.valdafen.izc.tools.IOtools;

public class DBObject {
    public DBObject(String table, String primaryKeyName, String primaryKey, String... columns){
    String sC="";
        for(String tn : columns){
            sC+=tn+" ";
        }
        String query = "Select * from "+table+" where "+primaryKeyName+" = "+primaryKey;
    }
}
