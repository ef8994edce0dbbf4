/*
 * Common interface of single entries and groups: play counts, M3U text, include flags and the
 * group id that PLFileIO reads.
 */
package de.valdafen.izc.iZpl.API.shared;

public interface PlayListItem {
    public int getTargetPlaycount();
    public void setTargetPlaycount(int playcount);
    public int getCountPlayed();
    public void setCountPlayed(int countPlayed);
    public String getM3UElement();
    public boolean isIncludeElement();
    public boolean noexpandoninclude();
    public int getGID();
}
