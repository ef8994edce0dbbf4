/*
 * Runs one write-and-query sequence against DBWriter on SQLite and on MariaDB, and checks
 * AdvancedDBWriter, which returns typed objects where DBWriter returns strings. Each query stores
 * the column names and column count of its result, so getHeadlines and getColCount always describe
 * the query that ran last. Failed connections and failed queries give null or false rather than
 * exceptions. Empty results give empty arrays, except a single cell, which gives null.
 */
package de.valdafen.izc.tools.IOtools;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SQLite in a temporary file, and the MariaDB database izctest that .ci/run sets up on localhost.
 */
class DBWriterTest {

    @TempDir
    Path dir;

    /**
     * Dropping and recreating the table lets reruns against the shared MariaDB database start
     * empty.
     */
    private static void fillAndQuery(DBWriter db, String table) throws Exception {
        db.write("drop table if exists " + table);
        db.write("create table " + table + " (id integer, name varchar(20))");
        // One statement inserts both rows, and write reports success with true.
        assertTrue(db.write("insert into " + table + " values (1, 'eins'), (2, 'zwei')"));
        assertArrayEquals(new String[]{"eins", "zwei"}, db.querySIngleColumn("select name from " + table + " order by id"));
        assertArrayEquals(new String[]{"name"}, db.getHeadlines(), "each query leaves its columns readable");
        assertEquals("zwei", db.querySingleCell("select name from " + table + " where id = 2"));
        assertArrayEquals(new String[]{"1", "eins"}, db.querySingleRow("select id, name from " + table + " where id = 1"));
        // The single-row query before this one had two columns, so the count is 2.
        assertEquals(2, db.getColCount());
        String[][] rows = db.queryTable("select id, name from " + table + " order by id");
        // Every cell comes back as a string, the id too.
        assertEquals("[[1, eins], [2, zwei]]", Arrays.deepToString(rows));
        assertArrayEquals(new String[]{"id", "name"}, db.getHeadlines());
        // the headlines are those of the result a single-cell query leaves open
        assertEquals("1", db.querySingleCell("select id, name from " + table + " order by id"));
        assertArrayEquals(new String[]{"id", "name"}, db.getHeadlines());
        assertEquals(2, db.getColCount());
        assertTrue(db.write("delete from " + table + " where id = 9"), "no row changed is no failure");
        // With the third argument true, a statement that changes no row reports false.
        assertFalse(db.write("delete from " + table + " where id = 9", false, true), "unless it is asked to be one");
    }

    @Test
    void writesAndQueriesSqlite() throws Exception {
        // SQLite needs only the file path, so host, user and password are left empty and the type
        // is passed as the last argument.
        DBWriter db = new DBWriter("", dir.resolve("data.sqlite").toString(), "", "", DBWriter.DBTYPE_SQLite);
        fillAndQuery(db, "t");
        db.closeConn();
    }

    @Test
    void writesAndQueriesMariaDb() throws Exception {
        // Without a type argument, the four-argument constructor connects to the MariaDB server.
        DBWriter db = new DBWriter("localhost", "izctest", "izc", "izc");
        fillAndQuery(db, "dbwriter_t");
        db.closeConn();
    }

    @Test
    void advancedWriterGivesObjects() throws Exception {
        AdvancedDBWriter db = new AdvancedDBWriter("localhost", "izctest", "izc", "izc");
        db.write("drop table if exists adv_t");
        db.write("create table adv_t (id integer, name varchar(20))");
        db.write("insert into adv_t values (1, 'eins'), (2, 'zwei')");
        // Integer columns come back as Integer objects, so the expected array holds 1 and 2, not
        // "1" and "2".
        assertArrayEquals(new Object[]{1, 2}, db.querySIngleColumn("select id from adv_t order by id"));
        assertArrayEquals(new String[]{"id"}, db.getHeadlines());
        assertEquals(2, db.querySingleCell("select id from adv_t where name = 'zwei'"));
        assertArrayEquals(new Object[]{1, "eins"}, db.querySingleRow("select id, name from adv_t where id = 1"));
        assertEquals("[[1, eins], [2, zwei]]", Arrays.deepToString(db.queryTable("select * from adv_t order by id")));
        // The result is discarded; the call only makes the headlines and count come from a
        // two-column result.
        db.querySingleCell("select * from adv_t");
        assertArrayEquals(new String[]{"id", "name"}, db.getHeadlines());
        assertEquals(2, db.getColCount());
        assertTrue(db.write("delete from adv_t where id = 9"), "no row changed is no failure");
        assertFalse(db.write("delete from adv_t where id = 9", false, true), "unless it is asked to be one");
        db.closeConn();
    }

    @Test
    void refusedConnectionFailsEachCallWithoutThrowing() {
        // With a wrong password the constructor still returns, and each later call fails quietly
        // with null or false.
        AdvancedDBWriter adv = new AdvancedDBWriter("localhost", "izctest", "izc", "wrong");
        assertNull(adv.queryTable("select 1"));
        assertNull(adv.querySingleRow("select 1"));
        assertFalse(adv.write("select 1"));
        adv.closeConn();
        DBWriter db = new DBWriter("localhost", "izctest", "izc", "wrong");
        assertNull(db.querySingleRow("select 1"));
        db.closeConn();
    }

    @Test
    void emptyResultsGiveEmptyArraysAndNoCell() {
        DBWriter db = new DBWriter("", dir.resolve("data.sqlite").toString(), "", "", DBWriter.DBTYPE_SQLite);
        db.write("create table t (id integer, name text)");
        // An empty table gives arrays of length zero, while a query for a cell that does not exist
        // gives null.
        assertEquals(0, db.queryTable("select * from t").length);
        assertEquals(0, db.querySIngleColumn("select name from t").length);
        assertEquals(0, db.querySingleRow("select * from t").length);
        assertNull(db.querySingleCell("select name from t"));
        // A query on a missing table gives null, unlike an empty result, so callers can tell the
        // two apart.
        assertNull(db.queryTable("select * from missing"), "a failing query gives null");
        db.closeConn();
    }
}
