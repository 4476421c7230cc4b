/*
 * Every field is fixed at construction except selected, the one field a picker may change
 * afterwards.
 */
package com.duowan.mcbox.mconline.bean;

/** A mini-game type to pick for a theme room, with its icon in both states. */
public class GameTypeItem {
    public final int id;
    public final int icon;
    public final int selectedIcon;
    public final String title;
    public boolean selected;

    public GameTypeItem(int id, int icon, int selectedIcon, String title, boolean selected) {
        this.id = id;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.title = title;
        // Passed in at construction, so an item can start out already picked.
        this.selected = selected;
    }
}
