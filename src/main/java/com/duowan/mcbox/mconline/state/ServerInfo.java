/*
 * Plain bean with getters and setters. A new entry has code, index and size 0 and a null name.
 */
package com.duowan.mcbox.mconline.state;

/**
 * One entry of the side menu list: its name, the code its click dispatches on, the index the row
 * shows as its icon (a drawable id), and a size the row shows as a count badge (0 shows none).
 */
public class ServerInfo {

    /**
     * Nothing here keeps codes unique; two entries with one code would be handled the same way by
     * the click dispatch.
     */
    private int code;

    /**
     * Read as a drawable id, so it must hold a real resource id, not a list position.
     */
    private int index;

    private String name;

    private int size;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
