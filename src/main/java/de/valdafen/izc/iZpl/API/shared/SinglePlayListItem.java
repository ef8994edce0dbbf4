/*
 * One playlist entry: a media or included-playlist path, a title, target and played counts,
 * include flags and a group id. PLFileIO.readSingleList fills it field by field while parsing, and
 * writePLFile writes the title back as its own line. Equality and hash use path and title only.
 */
package de.valdafen.izc.iZpl.API.shared;

import java.util.Objects;

public class SinglePlayListItem implements PlayListItem{
    private String path;
    /**
     * Holds the whole #EXTINF line as read or built by PLFileIO, not just a display name, so
     * getM3UElement and writePLFile can emit it unchanged.
     */
    private String Title;
    private int targetplaycount;
    private int countPlayed;
    private boolean include;
    private boolean noexpandoninclude;
    private int gid=0;

    /**
     * Starts with target playcount 1, empty path and title, no include flags and group id 0, which
     * is the state readSingleList expects before metadata lines arrive.
     */
    public SinglePlayListItem() {
        this.targetplaycount = 1;
        this.Title = "";
        this.path = "";
        this.countPlayed = 0;
    }

    public SinglePlayListItem(String path, String Title, int playcount) {
        this(path, Title, playcount,false,false);
    }

    public SinglePlayListItem(String path, String Title, int playcount, boolean isInclude, boolean noexpandoninclude) {
        this.path = path;
        this.Title = Title;
        this.targetplaycount = playcount;
        this.countPlayed = 0;
        this.include=isInclude;
        this.noexpandoninclude=noexpandoninclude;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    @Override
    public int getTargetPlaycount() {
        return targetplaycount;
    }

    @Override
    public void setTargetPlaycount(int playcount) {
        this.targetplaycount = playcount;
    }

    @Override
    public int getCountPlayed() {
        return countPlayed;
    }

    @Override
    public void setCountPlayed(int countPlayed) {
        this.countPlayed = countPlayed;
    }

    /**
     * Gives a leading newline, the title line and then the path, e.g.
     * "\n#EXTINF,0,a.mp3\n/m/a.mp3"; MultiPlayListItem joins these directly.
     */
    @Override
    public String getM3UElement() {
        return "\n" + this.Title + "\n" + this.path;
    }
    
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 23 * hash + Objects.hashCode(this.path);
        hash = 23 * hash + Objects.hashCode(this.Title);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SinglePlayListItem other = (SinglePlayListItem) obj;
        if (!Objects.equals(this.path, other.path)) {
            return false;
        }
        return Objects.equals(this.Title, other.Title);
    }

    @Override
    public boolean isIncludeElement() {
        return this.include;
    }

    @Override
    public boolean noexpandoninclude() {
        return this.noexpandoninclude;
    }
    /**
     * Sets both flags together; readSingleList passes noExpand true for NOEXPAND and false for
     * EXPAND.
     */
    public void setIncludeElements(boolean isInclude, boolean noExpand){
        include=isInclude;
        noexpandoninclude=noExpand;
    }

    public void setGID(int pgid){
        this.gid=pgid;
    }

    @Override
    public int getGID(){
        return this.gid;
    }
}
