/*
 * Holds the display state of one left-menu entry; the id is fixed at construction, while
 * selection, the dot and the count change as the menu updates.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * An entry of the panel's left menu: its id (which page it opens), whether it is selected, whether
 * it shows the new-message dot and the count it shows (friend requests).
 */
public class MenuItem {
    private final int id;
    private boolean selected;
    private boolean showTip;
    /**
     * The friend-request number shown on the entry; 0 until setCount is called.
     */
    private int count;

    public MenuItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
