/*
 * Reads and writes playlists in M3U form extended with #IZPL metadata lines. readSingleList parses
 * one file into single entries and resolves relative paths against that file's folder.
 * parseFullList builds the playable list from it: it follows include entries recursively down to a
 * depth limit and merges entries that share a nonzero group id into MultiPlayListItem groups,
 * while processNoExpandInclude keeps a NOEXPAND include as one nested group. writePLFile does the
 * reverse and writes entry paths relative to the playlist's folder when java.nio.file.Path can be
 * loaded.
 */
package de.valdafen.izc.iZpl.Utils.shared;

import de.valdafen.izc.iZpl.API.shared.InvalidPlayListFileException;
import de.valdafen.izc.iZpl.API.shared.MultiPlayListItem;
import de.valdafen.izc.iZpl.API.shared.PlayListFile;
import de.valdafen.izc.iZpl.API.shared.PlayListItem;
import de.valdafen.izc.iZpl.API.shared.RawPlayListFile;
import de.valdafen.izc.iZpl.API.shared.SinglePlayListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PLFileIO {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Metadata and title lines only set fields on a pending item, which is stored when the next
     * non-comment line gives its path. Syntax errors are logged with their line number and parsing
     * goes on, so later lines are still checked before InvalidPlayListFileException is thrown at
     * the end. I/O failures, including a missing file, instead yield an empty result with an empty
     * root.
     */
    public static RawPlayListFile readSingleList(String path) throws InvalidPlayListFileException {
        // Base for relative entries. For example, file lists/pl.m3u with line song.mp3 gives
        // lists/song.mp3 inside the working folder, using the platform separator.
        String plbd = new File(path).getAbsoluteFile().getParent() + File.separator;
        logger.trace("Location:{}", new File(path).getAbsolutePath());
        try {
            String rootDir = "";
            boolean syntaxError = false;
            FileReader fra = new FileReader(path);
            BufferedReader fr = new BufferedReader(fra);
            // an empty file has no first line, and no header either
            if (!"#EXTM3U".equalsIgnoreCase(fr.readLine())) {
                logger.error("Not a valid izpl or M3u-file");
                return new RawPlayListFile("", new ArrayList<>());
            }
            String ln = fr.readLine();

            int lne = 3;
            if (ln == null || !ln.startsWith("#IZPL")) {
                logger.info("plain M3u detected");
                lne = 2;
            } else {
                ln = fr.readLine();
                // Header lines are recognised only directly after #IZPL, and blank lines between
                // them are skipped; the first other line stays in ln and is handled by the body
                // loop below.
                while (ln != null && (ln.startsWith("#IZPH") || ln.trim().equals(""))) {
                    if (!ln.trim().equals("")) {
                        // "#IZPH:basedir|C:\music": only the first ':' ends the tag
                        String section = ln.split(":", 2)[1];
                        switch (section.split("\\|")[0].toLowerCase()) {
                            case "basedir":
                                rootDir = section.substring(section.indexOf("|") + 1);
                                break;
                            default:
                                logger.info("Unknown Header field ({}) detected at line: {}", section, lne);
                        }
                    }
                    lne++;
                    ln = fr.readLine();
                }
            }
            ArrayList<SinglePlayListItem> returndata = new ArrayList<>();
            boolean extinf = false;
            SinglePlayListItem itm = new SinglePlayListItem();
            while (ln != null) {
                if (ln.trim().equals("")) {
                }
                else {
                    logger.trace(ln);
                    if (ln.startsWith("#IZPL")) {
                        // The text after the first ':' is split on '|', e.g.
                        // "#IZPL:INCLUDE|2|EXPAND" gives [INCLUDE, 2, EXPAND] and "#IZPL:3|5"
                        // gives [3, 5].
                        String[] meta = ln.split(":")[1].split("\\|");
                        if (meta[0].equalsIgnoreCase("include")) {
                            if (meta.length == 3) {
                                if (meta[2].equalsIgnoreCase("expand")) {
                                    itm.setIncludeElements(true, false);
                                } else if (meta[2].equalsIgnoreCase("noexpand")) {
                                    itm.setIncludeElements(true, true);
                                } else {
                                    syntaxError = true;
                                    logger.error("Syntax error on line {} of file {}: {}", lne, path, "Include-Block haben nur Expand oder NoExpand als dritten block");
                                    // continue skips the counter update and read at the bottom of
                                    // the loop, so both happen here; without them the same line
                                    // would be parsed again endlessly.
                                    lne++;
                                    ln = fr.readLine();
                                    continue;
                                }
                                try {
                                    // Values below 1 go through the same handler as non-numbers,
                                    // so the item falls back to playcount 1 and the error is
                                    // flagged.
                                    int pr = Integer.valueOf(meta[1]);
                                    if (pr < 1) {
                                        throw new NumberFormatException();
                                    }
                                    itm.setTargetPlaycount(pr);
                                } catch (NumberFormatException x) {
                                    syntaxError = true;
                                    logger.error("Syntax error on line {} of file {}: {}", lne, path, "der 2. block bei Include muss eine positive Ganzzahl sein");
                                    itm.setTargetPlaycount(1);
                                }
                            } else {
                                syntaxError = true;
                                logger.error("Syntax error on line {} of file {}: {}", lne, path, "Include-Block braucht 2 weitere bl\u00c3\u00b6cke um korrekt zu sein");

                            }
                        } else {
                            // Any other #IZPL line is read as playcount|group id, e.g. "#IZPL:3|5"
                            // sets target playcount 3 and group 5; only the group part is trimmed
                            // before parsing.
                            if (meta.length == 2) {
                                try {
                                    int pr = Integer.valueOf(meta[0]);
                                    if (pr < 1) {
                                        throw new NumberFormatException();
                                    }
                                    itm.setTargetPlaycount(pr);
                                } catch (NumberFormatException x) {
                                    syntaxError = true;
                                    logger.error("Syntax error on line {} of file {}: {}", lne, path, "Block1 muss eine Ganzzahl > 0 sein");
                                    itm.setTargetPlaycount(1);
                                }
                                try {
                                    logger.trace(meta[1]);
                                    // Zero is allowed and means ungrouped in parseFullList;
                                    // negative values are rejected and reset to 0.
                                    int gid = Integer.valueOf(meta[1].trim());
                                    if (gid < 0) {
                                        logger.trace("NULL0");
                                        throw new NumberFormatException();
                                    }
                                    itm.setGID(gid);
                                } catch (NumberFormatException x) {
                                    syntaxError = true;
                                    logger.error("Syntax error on line {} of file {}: {}", lne, path, "Block2 muss eine Ganzzahl >=0 sein");
                                    itm.setGID(0);
                                }
                            } else {
                                syntaxError = true;
                                logger.error("Syntax error on line {} of file {}: {}", lne, path, "Could not determine Metadata block type");
                            }
                        }
                    } else {
                        if (ln.startsWith("#EXTINF")) {
                            extinf = true;
                            itm.setTitle(ln);
                        } else {
                            if (!ln.startsWith("#")) {
                                if (!extinf) {
                                    // Without a preceding #EXTINF, a title is built from the file
                                    // name with duration 0, e.g. "/m/a.mp3" gives
                                    // "#EXTINF,0,a.mp3".
                                    itm.setTitle("#EXTINF,0," + new File(ln).getName());
                                }
                                // A path counts as absolute if its second character is ':', as in
                                // C:\x, or if it starts with the platform separator; anything else
                                // is prefixed with the playlist's folder.
                                if (!ln.substring(1).startsWith(":") && !ln.startsWith(File.separator)) {
                                    ln = plbd + ln;
                                }
                                itm.setPath(ln);
                                returndata.add(itm);
                                // A fresh item and a reset flag keep metadata and titles from
                                // carrying over into the next entry.
                                itm = new SinglePlayListItem();
                                extinf = false;
                            } else {
                                /*
                                * Do nothing because everything which begins with a single # is an uninteresting comment
                                 */
                            }
                        }
                    }
                }
                lne++;
                ln = fr.readLine();
            }
            if (syntaxError) {
                throw new InvalidPlayListFileException();
            }
            fr.close();
            return new RawPlayListFile(rootDir, returndata);
        } catch (IOException ex) {
            return new RawPlayListFile("", new ArrayList<>());
        }
    }

    /**
     * Uses 40 as the include depth limit.
     */
    public static List<PlayListItem> parseFullList(String path) throws InvalidPlayListFileException {
        return parseFullList(path,40);
    }
    /**
     * rd is the remaining include depth: EXPAND includes recurse with rd-1 and
     * processNoExpandInclude decrements it too, so cyclic includes stop once it drops below zero.
     * A syntax error in the root file or in any included file propagates and aborts the whole
     * parse.
     */
    public static List<PlayListItem> parseFullList(String path,int rd) throws InvalidPlayListFileException {
        // groups is local to this call, so the same id in an included file forms a separate group.
        HashMap<Integer, MultiPlayListItem> groups = new HashMap<>();
        List<PlayListItem> result = new ArrayList<>();
        // include depth exhausted
        if (rd < 0) {
            return result;
        }
        // readSingleList has already resolved include paths against their own file's folder, so
        // nested relative includes work without a base being passed down.
        List<SinglePlayListItem> rootList = readSingleList(path).getData();
        try {
            Class yaml = Class.forName("org.yaml.snakeyaml.Yaml");
            Object y = yaml.getConstructor().newInstance();
            logger.trace(yaml.getMethod("dump", Object.class).invoke(y, rootList));
        } catch (Exception e) {
            // the YAML trace dump is optional
        }
        for (SinglePlayListItem re : rootList) {
            if (re.isIncludeElement()) {
                if (re.noexpandoninclude()) {
                    MultiPlayListItem m = processNoExpandInclude(re.getPath(), rd);
                    if (m != null) {
                        // The include line's count replaces the group's own, which the no-argument
                        // constructor leaves at 0.
                        m.setTargetPlaycount(re.getTargetPlaycount());
                        result.add(m);
                    }
                } else {
                    List<PlayListItem> temp = parseFullList(re.getPath(),rd-1);
                    for (PlayListItem ple : temp) {
                        // Counts multiply through includes, e.g. an EXPAND include with count 2
                        // around an entry with count 3 gives 6, and nested includes compound the
                        // same way.
                        ple.setTargetPlaycount(ple.getTargetPlaycount() * re.getTargetPlaycount());
                    }
                    result.addAll(temp);
                }
            } else {
                // GID 0 means ungrouped. Entries sharing a nonzero GID are collected into one
                // MultiPlayListItem per GID, which joins the result where its first entry stood.
                int gid = re.getGID();
                if (gid == 0) {
                    result.add(re);
                } else {
                    if (!groups.containsKey(gid)) {
                        //add a new group
                        groups.put(gid, new MultiPlayListItem());
                        result.add(groups.get(gid));
                    }
                    MultiPlayListItem gt = groups.get(gid);
                    gt.addItem(re);
                }
            }
        }
        return result;
    }

    /**
     * Turns one file into a single group. Ordinary entries are added as they are, keeping their
     * own counts and group ids, and every include, EXPAND or NOEXPAND alike, becomes a nested
     * group. Returns null once rd is below zero; e.g. called with rd 0, the file is still read
     * with rd now -1, and any include inside it returns null and is dropped.
     */
    private static MultiPlayListItem processNoExpandInclude(String path, int rd) throws InvalidPlayListFileException {
        MultiPlayListItem mi = new MultiPlayListItem();
        if(rd < 0){
            return null;
        }
        rd--;
        List<SinglePlayListItem> raw = readSingleList(path).getData();
        for (SinglePlayListItem spi : raw) {
            if (spi.isIncludeElement()) {
                // past the depth limit there is no subgroup to add
                MultiPlayListItem sub = processNoExpandInclude(spi.getPath(), rd);
                if (sub != null) {
                    mi.addItem(sub);
                }
            } else {
                mi.addItem(spi);
            }
        }
        return mi;
    }

    public static void writePLFile(PlayListFile f) {
        try {
            // supportinRelativeness is set only when java.nio.file.Path can be loaded; Path and
            // File.toPath are reached through reflection.
            boolean supportinRelativeness = false;
            //for path relativization
            Object basepath = null;
            Class pathclass = null;
            try {
                pathclass = Class.forName("java.nio.file.Path");
                supportinRelativeness = true;
            } catch (ClassNotFoundException x) {
                // no java.nio.file.Path; paths are written unchanged
            }
            Method toPathMethod = File.class.getMethod("toPath");
            if (supportinRelativeness) {
                // The base is the folder holding the playlist file, the same folder readSingleList
                // resolves relative paths against when the file is read back.
                File parentFile = new File(f.getPath()).getAbsoluteFile().getParentFile();
                basepath = toPathMethod.invoke(parentFile);
            }
            try {
                String filePath = f.getPath();
                // The output starts with #EXTM3U and #IZPL, so readSingleList treats it as an IZPL
                // file; no #IZPH header is written, so a basedir value is not kept.
                String playlistContent = "#EXTM3U\n#IZPL\n";
                String pathOfFile;
                for (SinglePlayListItem pli : f.getEntries()) {
                    pathOfFile = pli.getPath();
                    if (supportinRelativeness) {
                        Method relativizeMethod = pathclass.getMethod("relativize", pathclass);
                        File current = new File(pathOfFile).getAbsoluteFile();
                        Object pathObject = toPathMethod.invoke(current);
                        logger.trace("pa-Class:" + pathObject.getClass());
                        // With base /m/lists and entry /m/songs/a.mp3 this gives ../songs/a.mp3;
                        // include paths are relativized the same way.
                        Object relativePath = relativizeMethod.invoke(basepath, pathObject);
                        logger.trace("figgdi-Class:" + relativePath.getClass());
                        pathOfFile = relativePath+"";

                    }

                    if (pli.isIncludeElement()) {
                        // An include is written as its metadata line and path with no title line,
                        // e.g. "#IZPL:INCLUDE|2|NOEXPAND".
                        playlistContent += "#IZPL:INCLUDE|" + pli.getTargetPlaycount() + "|" + (pli.noexpandoninclude() ? "NOEXPAND" : "EXPAND") + "\n" + pathOfFile + "\n";
                    } else {
                        // An ordinary entry becomes a title line, "#IZPL:count|gid" and the path,
                        // which readSingleList reads back as one item because both lines set
                        // fields on the pending entry.
                        playlistContent = playlistContent + pli.getTitle() + "\n" + "#IZPL:" + pli.getTargetPlaycount() + "|" + pli.getGID() + "\n" + pathOfFile + "\n";
                    }

                }

                RandomAccessFile file = new RandomAccessFile(filePath, "rw");
                // Truncating first keeps the leftover bytes of a longer earlier file from trailing
                // the new content.
                file.setLength(0);
                file.write(playlistContent.getBytes());
                file.close();
            } catch (IOException ex) {
                // Errors are printed, not rethrown, so the caller gets no sign that nothing was
                // written.
                ex.printStackTrace();
            }

        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            ex.printStackTrace();
        }
    }

    private PLFileIO() {
    }
}
