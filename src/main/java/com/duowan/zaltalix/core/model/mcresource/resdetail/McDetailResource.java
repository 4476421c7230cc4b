/*
 * A read-only data holder. Every field has only a getter, so values come from outside this class,
 * and the list getters return the internal ArrayLists themselves. The type id, the ext1 flag and
 * the nested McType, McStatDl, McStatStore, McVersion and image objects are returned unchanged,
 * without checks. Any of them, lists included, is null when never set.
 */
package com.duowan.zaltalix.core.model.mcresource.resdetail;

import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.model.mcresource.McStatDl;
import com.duowan.zaltalix.core.model.mcresource.McStatStore;
import com.duowan.zaltalix.core.model.mcresource.McType;
import com.duowan.zaltalix.core.model.mcresource.McVersion;

import java.util.ArrayList;

/**
 * A map or skin as its detail page shows it: McResource's fields, with the whole gallery and the
 * author. baseTypeId is 1 for a map, 2 for a skin; ext1 "1" marks a two-faced skin.
 */
public class McDetailResource {
    private int id;
    private String title;
    private String coverImage;
    private String description;
    private int baseTypeId;
    private String ext1;
    private McType mcType;
    /**
     * Kept as the float it was given; no range is enforced here.
     */
    private float ratingScore;
    private McStatDl statDl;
    private McStatStore statStore;
    private ArrayList<McVersion> versions;
    private ArrayList<McDetailResourcesImage> resourcesImages;
    private UserSimple userSimple;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    public int getBaseTypeId() {
        return baseTypeId;
    }

    public String getExt1() {
        return ext1;
    }

    public McType getMcType() {
        return mcType;
    }

    public float getRatingScore() {
        return ratingScore;
    }

    public McStatDl getStatDl() {
        return statDl;
    }

    public McStatStore getStatStore() {
        return statStore;
    }

    public ArrayList<McVersion> getVersions() {
        // Returns the stored list itself, so a caller's changes are seen by every other reader.
        return versions;
    }

    public ArrayList<McDetailResourcesImage> getResourcesImages() {
        return resourcesImages;
    }

    /** The author, or null when the catalogue does not know one. */
    public UserSimple getUserSimple() {
        return userSimple;
    }
}
