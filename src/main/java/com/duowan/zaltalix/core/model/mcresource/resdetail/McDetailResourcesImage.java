/*
 * A getter-only holder of one gallery image string; callers must tell a full address from a host
 * path.
 */
package com.duowan.zaltalix.core.model.mcresource.resdetail;

/**
 * One picture of a resource's gallery on its detail page: a full address, or a path on the image
 * host.
 */
public class McDetailResourcesImage {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
