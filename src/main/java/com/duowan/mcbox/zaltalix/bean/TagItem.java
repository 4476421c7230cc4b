package com.duowan.mcbox.zaltalix.bean;

/**
 * A tag or game version offered for a server, and whether the owner picked it.
 */
public class TagItem {
    public int id;
    public String name;
    public boolean selected;
}
