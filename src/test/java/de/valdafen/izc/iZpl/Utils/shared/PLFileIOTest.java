/*
 * Checks how PLFileIO reads, parses and writes m3u and izpl playlists in a temporary folder. list
 * writes a file with one line per argument and returns its path. in gives the absolute path that a
 * relative entry is expected to resolve to. The tests cover plain m3u lines, the #IZPL group and
 * include headers, the basedir header, malformed headers and the depth limit on recursive
 * includes.
 */
package de.valdafen.izc.iZpl.Utils.shared;

import de.valdafen.izc.iZpl.API.shared.InvalidPlayListFileException;
import de.valdafen.izc.iZpl.API.shared.MultiPlayListItem;
import de.valdafen.izc.iZpl.API.shared.PlayListFile;
import de.valdafen.izc.iZpl.API.shared.PlayListItem;
import de.valdafen.izc.iZpl.API.shared.RawPlayListFile;
import de.valdafen.izc.iZpl.API.shared.SinglePlayListItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PLFileIOTest {

    @TempDir
    Path dir;

    /**
     * Every line ends with a newline, the last one too, so no file ends mid-line.
     */
    private String list(String name, String... lines) throws Exception {
        return Files.writeString(dir.resolve(name), String.join("\n", lines) + "\n").toString();
    }

    /**
     * Joins with File.separator so the expected path matches how the temporary folder's paths are
     * written on the running system.
     */
    private String in(String name) {
        return dir + File.separator + name;
    }

    @Test
    void readsParsesAndWritesPlaylists() throws Exception {
        // The "# note" line is neither a title nor an entry, so only the two songs count.
        RawPlayListFile plain = PLFileIO.readSingleList(list("plain.m3u", "#EXTM3U", "#EXTINF:10,Song A", "a.mp3", "# note", "b.mp3"));
        assertEquals(2, plain.getData().size());
        assertEquals("#EXTINF:10,Song A", plain.getData().get(0).getTitle());
        assertEquals(in("a.mp3"), plain.getData().get(0).getPath());
        // An entry without its own #EXTINF line gets a title built from a zero and its file name.
        assertEquals("#EXTINF,0,b.mp3", plain.getData().get(1).getTitle());

        list("sub.izpl", "#EXTM3U", "#IZPL", "#IZPL:2|0", "s1.mp3");
        list("kept.izpl", "#EXTM3U", "#IZPL", "k1.mp3", "k2.mp3");
        // In "#IZPL:n|g" the first number is the playcount and the second the group. The two
        // group-7 entries merge into one item at the first one's position, and the group-0 entry
        // stays single. sub.izpl's s1 has playcount 2 and is included with 3 and EXPAND, giving 2
        // × 3 = 6. kept.izpl, with NOEXPAND, stays one item holding its two songs at the include's
        // playcount of 2. The entries still resolve against the list's own folder despite the
        // basedir header.
        List<PlayListItem> full = PLFileIO.parseFullList(list("main.izpl", "#EXTM3U", "#IZPL",
                "#IZPH:basedir|C:\\music",
                "#IZPL:1|7", "g1.mp3",
                "#IZPL:1|0", "single.mp3",
                "#IZPL:1|7", "g2.mp3",
                "#IZPL:INCLUDE|3|EXPAND", "sub.izpl",
                "#IZPL:INCLUDE|2|NOEXPAND", "kept.izpl"));
        assertEquals(4, full.size());
        MultiPlayListItem group = assertInstanceOf(MultiPlayListItem.class, full.get(0), "the group stands where its first entry stood");
        assertEquals(2, group.getElemCount());
        assertEquals(in("g2.mp3"), group.getPath(1));
        assertEquals(in("single.mp3"), ((SinglePlayListItem) full.get(1)).getPath());
        assertEquals(in("s1.mp3"), ((SinglePlayListItem) full.get(2)).getPath());
        assertEquals(6, full.get(2).getTargetPlaycount(), "an expanded include multiplies the playcount");
        MultiPlayListItem kept = assertInstanceOf(MultiPlayListItem.class, full.get(3));
        assertEquals(2, kept.getTargetPlaycount());
        assertEquals(2, kept.getElemCount());

        SinglePlayListItem song = new SinglePlayListItem(in("music/x.mp3"), "#EXTINF:5,X", 4);
        song.setGID(3);
        // The two true flags make this an include element kept unexpanded, as the checks on the
        // read-back item show.
        SinglePlayListItem include = new SinglePlayListItem(in("sub.izpl"), "", 2, true, true);
        String written = in("written.izpl");
        PLFileIO.writePLFile(new PlayListFile(written, List.of(song, include)));
        List<SinglePlayListItem> back = PLFileIO.readSingleList(written).getData();
        // The include was written without a title, so it is expected back with the title made from
        // its file name.
        assertEquals(List.of(song, new SinglePlayListItem(in("sub.izpl"), "#EXTINF,0,sub.izpl", 2)), back);
        assertEquals(4, back.get(0).getTargetPlaycount());
        assertEquals(3, back.get(0).getGID());
        assertTrue(back.get(1).isIncludeElement() && back.get(1).noexpandoninclude());

        // a list named without a folder lies in the working folder
        Path bare = Files.writeString(Path.of("bare.m3u"), "#EXTM3U\nbare.mp3\n");
        try {
            PLFileIO.writePLFile(new PlayListFile("bare.m3u", PLFileIO.readSingleList("bare.m3u").getData()));
            assertEquals(Path.of("bare.mp3").toAbsolutePath().toString(), PLFileIO.readSingleList("bare.m3u").getData().get(0).getPath());
        } finally {
            Files.delete(bare);
        }
    }

    @Test
    void basedirHeaderSetsTheRootPath() throws Exception {
        // The root path is the header's value taken verbatim, and the header line itself is not
        // counted as an entry.
        RawPlayListFile read = PLFileIO.readSingleList(list("root.izpl", "#EXTM3U", "#IZPL", "#IZPH:basedir|C:\\Music", "a.mp3"));
        assertEquals("C:\\Music", read.getRootPath());
        assertEquals(1, read.getData().size());
    }

    @Test
    void syntaxErrorsAreCollectedAndReportedAtTheEnd() throws Exception {
        // Each of the three headers is malformed: a non-numeric playcount, an unknown include mode
        // and a negative playcount.
        String bad = list("bad.izpl", "#EXTM3U", "#IZPL", "#IZPL:zero|1", "a.mp3", "#IZPL:INCLUDE|2|SIDEWAYS", "b.izpl", "#IZPL:1|-3", "c.mp3");
        assertThrows(InvalidPlayListFileException.class, () -> PLFileIO.readSingleList(bad));
        // Three inputs give an empty list rather than an error: a file without the #EXTM3U header,
        // an empty file and a file with only the header.
        assertEquals(0, PLFileIO.readSingleList(list("none.m3u", "not a playlist", "a.mp3")).getData().size());
        assertEquals(0, PLFileIO.readSingleList(Files.writeString(dir.resolve("empty.m3u"), "").toString()).getData().size());
        assertEquals(0, PLFileIO.readSingleList(list("header.m3u", "#EXTM3U")).getData().size());
    }

    @Test
    void includesStopAtTheDepthLimit() throws Exception {
        // self.izpl includes itself with EXPAND and playcount 2, so only the depth limit ends the
        // recursion. With limit 2 the song is read at depths 2, 1 and 0, giving three items, and
        // the deepest has playcount 1 × 2 × 2 = 4.
        String self = list("self.izpl", "#EXTM3U", "#IZPL", "#IZPL:1|0", "song.mp3", "#IZPL:INCLUDE|2|EXPAND", "self.izpl");
        List<PlayListItem> items = PLFileIO.parseFullList(self, 2);
        assertEquals(3, items.size(), "depths 2, 1 and 0");
        assertEquals(4, items.get(2).getTargetPlaycount());
        // A negative limit yields nothing, not even the top-level entries.
        assertEquals(0, PLFileIO.parseFullList(self, -1).size());
        String kept = list("kept.izpl", "#EXTM3U", "#IZPL", "#IZPL:1|0", "song.mp3", "#IZPL:INCLUDE|1|NOEXPAND", "kept.izpl");
        // Item 1 is the kept include, and its m3u text is the song's title and path lines twice,
        // with no group item built past the limit.
        assertEquals(("\n#EXTINF,0,song.mp3\n" + in("song.mp3")).repeat(2), PLFileIO.parseFullList(kept, 1).get(1).getM3UElement(), "no group past the depth limit");
    }
}
