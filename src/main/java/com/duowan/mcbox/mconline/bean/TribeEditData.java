/*
 * Same shape and selection rules as TribeCreateData, reusing its selected filter, but kept as its
 * own process-wide instance. Editing a tribe therefore never touches a create draft.
 */
package com.duowan.mcbox.mconline.bean;

import com.duowan.mcbox.zaltalix.bean.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of the tribe being edited (TribeModifyActivity), cleared when the screen goes.
 */
public class TribeEditData {
    private static final TribeEditData INSTANCE = new TribeEditData();

    public String name = "";
    public String iconUrl = "";
    public String description = "";
    public String city = "";
    public boolean cityFromLocation = true;
    public List<TagItem> typeList = new ArrayList<>();
    public List<TagItem> tagList = new ArrayList<>();

    public static TribeEditData getInstance() {
        return INSTANCE;
    }

    public void clear() {
        name = "";
        iconUrl = "";
        description = "";
        city = "";
        cityFromLocation = true;
        typeList.clear();
        // The lists are emptied in place, so views still bound to them see the change.
        tagList.clear();
    }

    /**
     * Exact, case-sensitive match against every tag name, picked or not. The add button's null
     * name never matches.
     */
    public boolean containsTag(String name) {
        for (TagItem item : tagList) {
            if (name.equals(item.name)) {
                return true;
            }
        }
        return false;
    }

    public int getSelectedTypeCount() {
        return TribeCreateData.selected(typeList).size();
    }

    public int getSelectedTagCount() {
        return TribeCreateData.selected(tagList).size();
    }

    /** The ids of the selected types, comma-separated. */
    public String getTypeIds() {
        List<String> ids = new ArrayList<>();
        for (TagItem item : TribeCreateData.selected(typeList)) {
            ids.add(String.valueOf(item.id));
        }
        return String.join(",", ids);
    }

    /** The names of the selected tags, comma-separated. */
    public String getTagIds() {
        // With tags a and b picked, this gives "a,b", in tagList order.
        List<String> names = new ArrayList<>();
        for (TagItem item : TribeCreateData.selected(tagList)) {
            names.add(item.name);
        }
        return String.join(",", names);
    }
}
