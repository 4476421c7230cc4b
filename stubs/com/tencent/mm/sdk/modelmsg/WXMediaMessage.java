// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry; see
// openapi.WXAPIFactory): a message with a title, a description, a thumbnail and one object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
