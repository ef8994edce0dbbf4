/*
 * Groups playlist items into one PlayListItem that stands for several entries: a list of children,
 * which are single items or further groups, plus target and played counts of its own. PLFileIO
 * builds these for entries that share a nonzero group id and for includes marked NOEXPAND.
 * getM3UElement and getSinglePlayListElements walk the children in list order, and the latter
 * descends into nested groups. getPath and getTitle answer only for direct single children.
 * Equality and hash depend on the child list alone, so two groups with the same children but
 * different counts or src are equal.
 */
package de.valdafen.izc.iZpl.API.shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MultiPlayListItem implements PlayListItem{

    private List<PlayListItem> containedElements;
    private int playcount;
    private int countPlayed;
    private String src;

    public MultiPlayListItem() {
        containedElements = new ArrayList<>();
        src = "";
    }

    /**
     * Pairs path[i] with Title[i], and each pair becomes a child with target playcount 1; the loop
     * runs over Title, so path needs at least as many elements.
     */
    public MultiPlayListItem(String[] path, String[] Title, int playcount) {
        this.containedElements = new ArrayList<>();
        this.src = "";
        for (int i = 0; i < Title.length; i++) {
            String t = Title[i];
            String p = path[i];
            containedElements.add(new SinglePlayListItem(p, t, 1));
        }
        this.playcount = playcount;
        this.countPlayed = 0;
    }

    public List<PlayListItem> getItems() {
        return containedElements;
    }

    /**
     * Keeps the given list itself, so later changes through either reference show in both;
     * getItems likewise hands out the live list.
     */
    public void setItems(List<PlayListItem> p) {
        this.containedElements = p;
    }

    public void addItem(PlayListItem e) {
        containedElements.add(e);
    }

    public void removeElement(int i) {
        containedElements.remove(i);
    }

    /**
     * Returns an empty string when the child at i is a nested group rather than a single item; an
     * index outside the list throws from List.get.
     */
    public String getPath(int i) {
        PlayListItem it = containedElements.get(i);
        if (it instanceof SinglePlayListItem) {
            return ((SinglePlayListItem) it).getPath();
        }
        return "";
    }

    public int getElemCount() {
        return containedElements.size();
    }

    public String getTitle(int i) {
        PlayListItem it = containedElements.get(i);
        if (it instanceof SinglePlayListItem) {
            return ((SinglePlayListItem) it).getTitle();
        }
        return "";
    }

    public void addTitle(String ppath, String ptitle) {
        containedElements.add(new SinglePlayListItem(ppath, ptitle, 1));
    }

    @Override
    public int getTargetPlaycount() {
        return playcount;
    }

    @Override
    public void setTargetPlaycount(int playcount) {
        this.playcount = playcount;
    }

    @Override
    public int getCountPlayed() {
        return countPlayed;
    }

    @Override
    public void setCountPlayed(int countPlayed) {
        this.countPlayed = countPlayed;
    }

    @Override
    public String getM3UElement() {
        String sret = "";
        for (PlayListItem playListItem : containedElements) {
            sret += playListItem.getM3UElement();
        }
        return sret;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(this.containedElements);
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
        final MultiPlayListItem other = (MultiPlayListItem) obj;
        if (!this.containedElements.equals(other.containedElements)) {
            return false;
        }
        return true;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    @Override
    public boolean isIncludeElement() {
        return false;
    }

    @Override
    public boolean noexpandoninclude() {
        return false;
    }

    /**
     * Flattens depth first, so the singles of a child group take the group's place and their order
     * is kept; children of any other PlayListItem type are skipped.
     */
    public SinglePlayListItem[] getSinglePlayListElements() {
        ArrayList<SinglePlayListItem> l = new ArrayList<>();
        for (PlayListItem playListItem : containedElements) {
            if (playListItem instanceof SinglePlayListItem) {
                l.add((SinglePlayListItem) playListItem);
            } else if (playListItem instanceof MultiPlayListItem) {
                l.addAll(Arrays.asList(((MultiPlayListItem) playListItem).getSinglePlayListElements()));
            }
        }
        return l.toArray(new SinglePlayListItem[0]);
    }

    /**
     * Always 0, the value PLFileIO treats as ungrouped.
     */
    @Override
    public int getGID() {
        return 0;
    }

}
