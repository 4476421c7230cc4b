/*
 * Holds one process-wide draft, reached through getInstance, which the pages read and write
 * directly through its public fields. clear restores every field to its starting value. The
 * selection getters all go through selected, which TribeEditData also uses, so both drafts skip
 * the add button and unnamed items in the same way.
 */
package com.duowan.mcbox.mconline.bean;

import com.duowan.mcbox.zaltalix.bean.TagItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The draft of a tribe being created, shared by the three create pages: it outlives each page
 * until the last one closes (clear).
 */
public class TribeCreateData {
    private static final TribeCreateData INSTANCE = new TribeCreateData();

    public String name = "";
    public String iconUrl = "";
    public File iconFile;
    public String desc = "";
    public String city = "";
    /** The city is the one located for the user, not one the user picked. */
    public boolean autoLocate = true;
    /**
     * Starts at -1, and clear restores -1, so -1 marks that no value has been set.
     */
    public int leftDay = -1;
    public List<TagItem> typeItems = new ArrayList<>();
    public List<TagItem> tagItems = new ArrayList<>();

    public static TribeCreateData getInstance() {
        return INSTANCE;
    }

    /** Keeps the draft for the next visit of a create page (it lives as long as the process). */
    public void save() {
    }

    public void clear() {
        name = "";
        iconUrl = "";
        iconFile = null;
        desc = "";
        city = "";
        autoLocate = true;
        leftDay = -1;
        // The lists are emptied in place rather than replaced, so an adapter still holding them
        // sees them empty.
        typeItems.clear();
        tagItems.clear();
    }

    public int getSelectedTypeCount() {
        return selected(typeItems).size();
    }

    public int getSelectedTagCount() {
        return selected(tagItems).size();
    }

    /** The ids of the selected types, "3" or "3,5". */
    public String getSelectedType() {
        List<String> ids = new ArrayList<>();
        for (TagItem item : selected(typeItems)) {
            ids.add(String.valueOf(item.id));
        }
        // With nothing picked, the join yields an empty string rather than null.
        return String.join(",", ids);
    }

    /** The names of the selected tags, comma-separated. */
    public String getSelectedTags() {
        List<String> names = new ArrayList<>();
        for (TagItem item : selected(tagItems)) {
            names.add(item.name);
        }
        return String.join(",", names);
    }

    static List<TagItem> selected(List<TagItem> items) {
        List<TagItem> list = new ArrayList<>();
        for (TagItem item : items) {
            // An item is kept only if it is picked, not flagged as the add button, and named. A
            // custom add button, which has no name, is dropped by the name test.
            if (item.selected && !item.addButton && item.name != null) {
                list.add(item);
            }
        }
        return list;
    }
}
