/*
 * Checks three directory trees. DirectoryDB keeps folders and files in two SQL tables and serves
 * as a JTree model, RamTree is held in memory, and ExplorerTree reads a real folder. Paths use
 * backslashes below a root written "\", and getDirectoryContent marks each folder with a trailing
 * ">>>". The tests insert folders and files, then read back listings, file flags, extra data and
 * the TreePath to a node.
 */
package de.valdafen.izc.tools.IOtools;

import de.valdafen.izc.Swing;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DirectoryTreeTest {

    @TempDir
    Path dir;

    @Test
    void directoryDbKeepsTheTreeInItsTables() {
        DBWriter db = new DBWriter("", dir.resolve("tree.sqlite").toString(), "", "", DBWriter.DBTYPE_SQLite);
        db.write("create table dirs (ID integer primary key autoincrement, parent integer, name text)");
        db.write("create table files (ID integer primary key autoincrement, Mountpoint integer, name text, Description text, RealPath text)");
        // the root is its own parent
        db.write("insert into dirs (ID, parent, name) values (1, 1, 'root')");
        // Only the table names are passed in, so the column names used by the create statements
        // above are the ones DirectoryDB works with.
        DirectoryDB tree = new DirectoryDB(db, "dirs", "files");
        // model never changes, so the lambda below can capture it; tree is reassigned later and
        // therefore cannot be captured.
        DirectoryDB model = tree;
        JTree shown = Swing.edt(() -> new JTree(model));
        tree.insertDirectory("\\docs");
        // Two rows, the root and docs, show that the insert was reported to the JTree through the
        // model.
        assertEquals(2, Swing.edt(shown::getRowCount), "the tree shown gets the new folder below the root");
        tree.insertDirectory("\\docs\\old");
        // The file node takes its folder's ID from getNodeID, and false marks it as a file, as
        // nodeIsFile confirms below.
        DirectoryTreeNode file = new DirectoryTreeNode(null, tree.getNodeID("\\docs"), "a.txt", false);
        file.addAdditionalData(0, "C:\\real\\a.txt");
        file.addAdditionalData(1, "ein Text");
        tree.insertFile(file);

        // A fresh DirectoryDB on the same tables shows that folders, files and extra data were
        // stored in the database.
        tree = new DirectoryDB(db, "dirs", "files");
        assertArrayEquals(new String[]{"docs>>>"}, tree.getDirectoryContent("\\"));
        // The path may carry the ">>>" marker just as a listing returns it.
        assertArrayEquals(new String[]{"old>>>", "a.txt"}, tree.getDirectoryContent("\\docs>>>"));
        assertTrue(tree.nodeIsFile("\\docs\\a.txt"));
        assertFalse(tree.nodeIsFile("\\docs\\old"));
        DirectoryTreeNode stored = tree.getNodeWithID(tree.getNodeID("\\docs\\a.txt"));
        assertEquals("C:\\real\\a.txt", stored.getAdditionalData(0));
        TreePath path = tree.getPathToThis(stored);
        assertEquals("[root, docs, a.txt]", Arrays.toString(path.getPath()));
    }

    @Test
    void ramTreeGivesEachNewFolderItsOwnId() {
        RamTree tree = new RamTree();
        // The root node must exist before any path can be inserted below it.
        tree.insertDirectory(new DirectoryTreeNode("root", "root", "\\", true));
        tree.insertDirectory("\\a");
        tree.insertDirectory("\\a\\b");
        tree.insertDirectory("\\c");
        // Folders inserted one after another still get distinct IDs.
        assertNotEquals(tree.getNodeID("\\a"), tree.getNodeID("\\c"));
        assertArrayEquals(new String[]{"a>>>", "c>>>"}, tree.getDirectoryContent("\\"));
        assertArrayEquals(new String[]{"b>>>"}, tree.getDirectoryContent("\\a"));
        // Here the root's name is "\", so it leads the path, followed by the folder names down to
        // b.
        assertEquals("[\\, a, b]", Arrays.toString(tree.getPathToThis(tree.getNodeWithID(tree.getNodeID("\\a\\b"))).getPath()));

        tree.insertDirectory("\\a");
        tree.insertDirectory("\\x\\y");
        assertArrayEquals(new String[]{"a>>>", "c>>>"}, tree.getDirectoryContent("\\"), "a folder is not added twice, nor below a missing one");
        assertArrayEquals(new String[]{"b>>>"}, tree.getDirectoryContent("\\a"));
        // The parent ID of this node matches no node in the tree.
        tree.insertDirectory(new DirectoryTreeNode("lost", "gone", "lost", true));
        // kid's parent exists, but that parent's own parent does not, so the chain to the root
        // breaks. The preemptive timeout turns an endless walk up the parents into a failure
        // instead of a test that hangs.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> tree.getPathToThis(new DirectoryTreeNode("kid", "lost", "kid", true))),
                "a chain that breaks above a parent has no path");
    }

    @Test
    void explorerTreeShowsTheFilesOfAFolder() throws Exception {
        // The base path ends in a backslash, and the entries are named after the last backslash,
        // as on Windows. Here the backslash is part of the folder's name.
        Path folder = Files.createDirectories(dir.resolve("music\\"));
        Files.writeString(folder.resolve("one.mp3"), "1");
        Files.writeString(folder.resolve("two.mp3"), "2");
        ExplorerTree tree = new ExplorerTree(folder.toString());
        assertEquals(folder.toString(), tree.getRootPathValue());
        // Each entry is the part of its full path after the last backslash. Here that backslash
        // ends the folder's name, so on a system with forward slashes each entry keeps a leading
        // slash, as in /one.mp3.
        String[] content = tree.getDirectoryContent("\\");
        // The folder listing has no fixed order, so the entries are sorted before comparing.
        Arrays.sort(content);
        assertArrayEquals(new String[]{"/one.mp3", "/two.mp3"}, content);
    }
}
