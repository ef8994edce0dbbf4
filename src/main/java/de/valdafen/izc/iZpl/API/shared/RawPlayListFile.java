/*
 * Holds what PLFileIO.readSingleList parsed from one file: the basedir header value, or an empty
 * string, and the file's single entries in file order.
 */
package de.valdafen.izc.iZpl.API.shared;

import java.util.List;

public class RawPlayListFile {

    private String rootPath;
    private List<SinglePlayListItem> data;

    public RawPlayListFile(String rootPath, List<SinglePlayListItem> data) {
        this.rootPath = rootPath;
        this.data = data;
    }

    public String getRootPath() {
        return rootPath;
    }

    public List<SinglePlayListItem> getData() {
        return data;
    }

}
