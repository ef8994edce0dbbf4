package de.valdafen.izc.iZpl.API.shared;

import java.util.List;

/**
 * A playlist file to write: its path and its entries.
 */
public class PlayListFile {

    private String path;
    private List<SinglePlayListItem> entries;

    public PlayListFile(String path, List<SinglePlayListItem> entries) {
        this.path = path;
        this.entries = entries;
    }

    public String getPath() {
        return path;
    }

    public List<SinglePlayListItem> getEntries() {
        return entries;
    }
}
