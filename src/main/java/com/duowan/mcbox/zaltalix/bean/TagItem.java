/*
 * Holds one tag's id and name, with flags for whether it is selected, typed in, or the add button.
 */
package com.duowan.mcbox.zaltalix.bean;

/**
 * A tag or game version offered for a server, and whether the owner picked it.
 */
public class TagItem {
    public int id;
    public String name;
    public boolean selected;
    /** A tag the user typed in, not one of the preset tags. */
    public boolean custom;
    /** The last item of a tag grid: the button that adds a custom tag. */
    public boolean addButton;
}
