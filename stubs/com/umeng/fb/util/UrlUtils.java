/*
 * Stand-in for com.umeng.fb.util.UrlUtils of the Umeng feedback SDK (no registry serves it),
 * written from com.umeng.fb.image.ImageLoader: tells whether a text is a web address it can load.
 */
package com.umeng.fb.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    /**
     * True for an http or https address with a host.
     */
    public static boolean isValidUrl(String url) {
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && !parsed.getHost().isEmpty();
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
