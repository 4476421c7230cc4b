/*
 * A getter-only holder of a single category name string, with no setter or other state.
 */
package com.duowan.zaltalix.core.model.mcresource;

/**
 * The category a resource is filed under (a map's game mode, a skin's style), as the resource
 * catalogue names it.
 */
public class McType {
    private String typeName;

    public String getTypeName() {
        return typeName;
    }
}
