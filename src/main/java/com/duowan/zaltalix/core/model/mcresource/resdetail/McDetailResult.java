/*
 * Holds a single McDetailResource under resources, set and read through a plain setter and getter;
 * McResDetail wraps it one level up.
 */
package com.duowan.zaltalix.core.model.mcresource.resdetail;

public class McDetailResult {

    private McDetailResource resources;

    public McDetailResource getResources() {
        return resources;
    }

    public void setResources(McDetailResource resources) {
        this.resources = resources;
    }
}
