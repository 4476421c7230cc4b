/*
 * Holds four share strings: title, description, a box URL and an image. The fields are
 * capitalised, so each setter assigns directly from its lowercase parameter without this. There is
 * no toString override, so printing one shows Object's default form.
 */
package com.duowan.zaltalix.core.model.mcresource;

public class McShare {
    private String Title;
    private String Description;
    private String BoxUrl;
    private String Image;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getBoxUrl() {
        return BoxUrl;
    }

    public void setBoxUrl(String boxUrl) {
        BoxUrl = boxUrl;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
