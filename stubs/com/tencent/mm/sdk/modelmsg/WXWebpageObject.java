// Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry; see
// openapi.WXAPIFactory): a link to a web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
