/*
 * A getter-only holder of one image address; with no setter, it stays null unless filled from
 * outside.
 */
package com.duowan.zaltalix.core.model.mcresource;

/**
 * A picture of a resource in the catalogue's list answer.
 */
public class McResourcesImage {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
