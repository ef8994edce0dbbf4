/*
 * Runs SQL on one MySQL connection opened in the constructor and returns results as Object values:
 * one cell, column 1 of each row, a flat cell array, or a two-dimensional table. The query methods
 * share one Statement from statement() and keep the latest ResultSet in rs, so getColCount and
 * getHeadlines describe whichever query ran last. write runs updates on a statement of its own and
 * reports a boolean, optionally throwing. Most errors are caught and returned as null, false or
 * -1.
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

public class AdvancedDBWriter {

/**
 * Stays null when the constructor fails to connect; write then fails inside its try and returns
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
 * Loads the MySQL driver class by name, then connects to host/db with the given credentials. On
 * either failure the stack trace is printed and cn stays null, so every later query fails in
 * statement() and returns null.
 */
public AdvancedDBWriter(String host, String db, String user, String pw) {
	try {
            Class.forName("com.mysql.jdbc.Driver");
            cn = DriverManager.getConnection(
                "jdbc:mysql://" + host + "/" + db + "", user, pw);
        
		}
            catch (ClassNotFoundException | SQLException e) {
                e.printStackTrace();
       }
       
}

/**
 * Column 1 of each row as an Object, in row order; no rows gives an empty array, and any exception
 * while running or reading gives null.
 */
public Object[] querySIngleColumn(String Query){
     rs=null;
    LinkedList masterList = new LinkedList();
    Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
      try{
        Statement st=statement();
              rs=st.executeQuery(Query);
          if (rs != null) {
              while (rs.next()) {
                  try{  masterList.add(rs.getObject(1));
            }
            catch(Exception e){ return null;
            }
              }

          return masterList.toArray(new Object[0]);

          }

       } catch (Exception e){ return null;}

return null;
}

/**
 * Only column 1 of the first row is returned. With no rows the result is closed before returning
 * null, so getColCount then returns -1.
 */
public Object querySingleCell (String Query){
rs=null;
Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
    try{
           Statement st=statement();
           rs=st.executeQuery(Query);

           if(rs==null) {return null;}
           if(!rs.next()) {rs.close(); return null;}

           try {return rs.getObject(1);} catch (Exception e){}
     } catch (Exception e){}
     return null;
}

/**
 * Runs the query once to learn its column count, then passes the still open result on with delivRS
 * true so it is not run again. Every row is read, not just one: 2 rows of 3 columns give 6 values,
 * row after row.
 */
public Object[] querySingleRow(String Query) {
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
 * gives null, fewer reads only the leading ones.
 */
public Object[] querySingleRow(String Query, int cols) {
    return querySingleRow(Query, cols, false);
}

/**
 * With delivRS false the query is run here; with it true rs must already hold an open result.
 */
private Object[] querySingleRow(String Query, int cols, boolean delivRS) {
    if (!delivRS) {
        rs = null;
    }
    LinkedList masterList = new LinkedList();
    
    Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
    try {
        Statement st = null;
        if (!delivRS) {
            st = statement();
            rs = st.executeQuery(Query);
        }
        if (rs != null) {
            while (rs.next()) {
                try {
                    for (int i = 1; i <= cols; i++) {
                        masterList.add(rs.getObject(i));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return masterList.toArray(new Object[0]);

        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return null;

}


/**
 * The column count comes from the open result, which is then read without running the query again.
 */
public Object[][] queryTable (String Query)  {   rs=null;

       try {

           Statement st=statement();
           rs=st.executeQuery(Query);
           return queryTable(Query,rs.getMetaData().getColumnCount(),true);

       }catch (SQLException ex) {  ex.printStackTrace(); }


   return null;
   }


public Object[][] queryTable(String Query,int cols) {
return queryTable(Query,cols,false);
}
   
private Object[][] queryTable(String Query,int cols,boolean delivRS)  {
       
       
       if(!delivRS){rs=null;}
       LinkedList RowList = new LinkedList();
       LinkedList masterList = new LinkedList();
       Tools.DebugHelperPrint(Query,true,"Toolkit.enableCoreDebug");
       try{
           Statement st=null;
           // a delivered result set is already open and is read as it is
           if(!delivRS){ st=statement();
               rs=st.executeQuery(Query); }
           if (rs != null) {
			while (rs.next()) {
                            try{
                                for(int i=1; i<=cols;i++) RowList.add(rs.getObject(i));
                                }
                                catch (Exception e){ return null;
                             }
			}


                        // RowList holds the cells of all rows, so masterList ends with one
                        // element, the flat array read back below.
                        masterList.add(RowList.toArray(new Object[0]));
                        }
		}
           
	catch (Exception e){    return null;}
    

    Object[][] retvals;
    Object[] retvaltmp = ((Object[][]) masterList.toArray(new Object[0][0]))[0];

    int sizetmp = retvaltmp.length;
    // Example: 2 rows of 3 columns give 6 cells, so sizet is 2 and retvaltmp[1*3+0], the fourth
    // cell, becomes retvals[1][0].
    int sizet = sizetmp/cols;
    retvals = new Object[sizet][cols];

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
 * statement and rs untouched. Any exception, including a null connection, is printed and makes the
 * result false; with passthroughException set, a false result is then thrown as a new Exception
 * with no message or cause.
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
