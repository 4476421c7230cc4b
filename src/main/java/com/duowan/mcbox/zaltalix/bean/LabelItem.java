/*
 * Holds one search label's id and display name.
 */
package com.duowan.mcbox.zaltalix.bean;

/**
 * A label of the server search: a tag or a game version, by id and name.
 */
public class LabelItem {
    public int id;
    public String name;
}
