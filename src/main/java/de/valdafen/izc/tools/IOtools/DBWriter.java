/*
 * Runs SQL on a MySQL server or an SQLite file, chosen by a type constant in the constructor, and
 * returns results as strings: one cell, column 1 of each row, a flat row array, or a
 * two-dimensional table. The query methods share one Statement from statement() and keep the
 * latest ResultSet in rs, which getColCount and getHeadlines then read. write runs updates on a
 * statement of its own and reports a boolean, optionally throwing. Errors are printed and returned
 * as null, false or -1.
 */
package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.tools.baseTools.Tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

public class DBWriter {

/**
 * Stays null when no connection could be opened; write then fails inside its try and returns
 * false.
 */
Connection cn = null;
/**
 * Each query method sets this to null before running, so after a failed query it stays null.
 */
ResultSet rs = null;
// one statement for all queries: each query closes the result of the one before, and the last
// result stays open for getHeadlines and getColCount
private Statement queryStatement = null;

private Statement statement() throws SQLException {
    if (queryStatement == null) {
        if (cn == null) {
            // a connection that failed to open fails each query as a database error
            throw new SQLException("no connection");
        }
        queryStatement = cn.createStatement();
    }
    return queryStatement;
}

/**
 * Always picks MySQL.
 */
public DBWriter(String host, String db, String user, String pw){
        this(host,db,user,pw,DBTYPE_MYSQL);
}

/**
 * Values for the dbtype argument; any other value opens no connection and leaves cn null.
 */
public static final int DBTYPE_MYSQL   = 0;
public static final int DBTYPE_SQLite  = 1;

/**
 * For MySQL it connects to host/db with the credentials. For SQLite only db is used, as the
 * database file path; host, user and pw are ignored. A failed driver load or connect is printed
 * and leaves cn null.
 */
public DBWriter(String host, String db, String user, String pw,int dbtype) {
    if(dbtype==DBTYPE_MYSQL) {
	try {
            Class.forName("com.mysql.jdbc.Driver");
            cn = DriverManager.getConnection(
                "jdbc:mysql://" + host + "/" + db + "", user, pw);

		}
            catch (ClassNotFoundException | SQLException e) { e.printStackTrace();}
    }
    if(dbtype==DBTYPE_SQLite){
   
	try {
            Class.forName("org.sqlite.JDBC");
            cn = DriverManager.getConnection(
                "jdbc:sqlite:"+db);

		}
            catch (ClassNotFoundException | SQLException e) { e.printStackTrace();}
     
    }
}

/**
 * Column 1 of each row as a string, in row order; no rows gives an empty array, and any exception
 * gives null.
 */
public String[] querySIngleColumn(String Query){
    rs=null;
    LinkedList<String> masterList = new LinkedList<String>();

    Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
      try{
        Statement st=statement();
              rs=st.executeQuery(Query);
          if (rs != null) {
              while (rs.next()) {
                  try{  masterList.add(rs.getString(1));
            }
            catch(Exception e){ return null;
            }
              }

          return masterList.toArray(new String[0]);

          }

       } catch (Exception e){e.printStackTrace(); return null;}

return null;
}

/**
 * Only column 1 of the first row is returned. With no rows the result is closed before returning
 * null, so getColCount then returns -1.
 */
public String querySingleCell (String Query){
rs=null;
Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
    try{
           Statement st=statement();
           rs=st.executeQuery(Query);

           if(rs==null) {return null;}
           if(!rs.next()) {rs.close(); return null;}

           try {return rs.getString(1);} catch (Exception e){}
     } catch (Exception e){e.printStackTrace();}
     return null;
}

/**
 * The column count comes from the result of running the query and is passed on to the private
 * reader.
 */
public String[] querySingleRow(String Query) {
    rs = null;
    try {
        Statement st = statement();
        rs = st.executeQuery(Query);
        return querySingleRow(Query, rs.getMetaData().getColumnCount(), true);
    } catch (SQLException ex) {
        ex.printStackTrace();
    }
    return null;
}

/**
 * The caller gives the column count; more columns than the query returns makes a read fail and
 * gives null.
 */
public String[] querySingleRow(String Query, int cols) {
    return querySingleRow(Query, cols, false);
}

/**
 * Reads cols cells of every row into one flat array, so 2 rows of 3 columns give 6 strings.
 */
private String[] querySingleRow(String Query, int cols, boolean delivRS) {
    delivRS = false;
    if (delivRS) {
        rs = null;
    }
    LinkedList<String> masterList = new LinkedList<String>();

    Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
    try {
        Statement st = null;
        if (!delivRS) {
            st = statement();
        }
        rs = st.executeQuery(Query);
        if (rs != null) {
            while (rs.next()) {
                try {
                    for (int i = 1; i <= cols; i++) {
                        masterList.add(rs.getString(i));
                    }
                }
                catch (Exception e) {
                    return null;
                }
            }

            return masterList.toArray(new String[0]);

        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return null;

}


public String[][] queryTable (String Query)  {   rs=null;

       try{
           Statement st=statement();
        rs=st.executeQuery(Query);


        return queryTable(Query,rs.getMetaData().getColumnCount(),true);

       } catch (SQLException ex) {  ex.printStackTrace(); }


   return null;
   }


public String[][] queryTable(String Query,int cols) {
return queryTable(Query,cols,false);
}

/**
 * Collects cols cells from every row in one flat list, then splits it into rows below.
 */
private String[][] queryTable(String Query,int cols,boolean delivRS)  {
           delivRS= false;
           if(delivRS){rs=null;}
       LinkedList<String> RowList = new LinkedList<String>();
           LinkedList masterList = new LinkedList();
       Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
       try{
           Statement st=null;
           if(delivRS==false){ st=statement(); }
               rs=st.executeQuery(Query);
           if (rs != null) {
			while (rs.next()) {
                            try{
                                for(int i=1; i<=cols;i++) RowList.add(rs.getString(i));
                                }
                                catch (Exception e){ return null;
                             }
			}


                        // RowList holds the cells of all rows, so masterList has a single element,
                        // read back below.
                        masterList.add(RowList.toArray(new String[0]));
                        }
		}
	catch (Exception e){ e.printStackTrace();   return null;}


    String[][] retvals;
    String[] retvaltmp = ((String[][]) masterList.toArray(new String[0][0]))[0];

    int sizetmp = retvaltmp.length;
    // Example: 3 rows of 2 columns give 6 cells, so sizet is 3 and retvaltmp[2*2+1], the last
    // cell, lands in retvals[2][1].
    int sizet = sizetmp/cols;
    retvals = new String[sizet][cols];

    // split the flat cell list into rows of cols cells
    for(int i=0;i<(sizet);i++){
        for(int j=0;j<cols;++j){
                retvals[i][j] = retvaltmp[i*cols+j];
        }
    }
	return retvals;
 }

/**
 * The exception the longer write may throw is swallowed, so this caller only sees false.
 */
public boolean write(String query){

    try
    {
            return write(query,false);
    }
    catch(Exception e ) { return false;}


}

public boolean write(String query,boolean passthroughException) throws Exception
{
    return write(query, passthroughException, false);
}
/**
 * The update runs on a fresh statement closed when the try ends, leaving the shared query
 * statement and rs untouched. Any exception is printed and makes the result false; with
 * passthroughException set, a false result is then thrown as a new Exception with no message or
 * cause.
 */
public boolean write(String query,boolean passthroughException,boolean erroutwhenzeroedited) throws Exception
{
boolean ret=true;
Tools.DebugHelperPrint(query,true,"Toolkit.enableCoreDebug");
    try (Statement st=cn.createStatement()) {
        int rs = st.executeUpdate(query);
           // no row changed is a failure only when asked for
           if (rs == 0 && erroutwhenzeroedited) {
                ret = false;
           }
    }
    catch(Exception e){ e.getMessage();
        e.printStackTrace();
        Tools.DebugHelperPrint("FF", true, "Toolkit.enableFinerDebug");
        ret = false;
    }
    if(passthroughException&&!ret){
        Exception x = new Exception();
        throw x;
    }
return ret;
}


/**
 * Returns at once when no connection was opened; a failed close only goes to the debug output.
 */
public void closeConn(){
    if (cn == null) {
        return;
    }
    try {
        cn.close();
    } catch (SQLException ex) {
        Tools.DebugHelperPrint("DB.close()->fail", true, "Toolkit.enableCoreDebug");
    }
}


/**
 * Reads the metadata of rs, so a query method must run first; a closed result gives -1.
 */
public int getColCount() {
    try {
        ResultSetMetaData md = rs.getMetaData();
        return md.getColumnCount();
    } catch (SQLException ex) {
    }
    return -1;
}


/**
 * Names come from getColumnName in column order, or null when the metadata cannot be read.
 */
public String[] getHeadlines() {
    try {
        //Retrieving metadata
        ResultSetMetaData md = rs.getMetaData();
        int mc = md.getColumnCount();
        String[] ret = new String[mc];
        // JDBC column indices start at 1
        for (int i = 0; i < mc; i++) {
            ret[i] = md.getColumnName(i + 1);
        }
        return ret;
    } catch (SQLException ex) {
        Tools.DebugHelperPrint("Fikk", true, "Toolkit.enableCoreDebug");
    }
    return null;
}

    }
