// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry; see
// openapi.WXAPIFactory): a picture, given by its file.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
