/*
 * Gathers the share SDK app ids from ShareHelper into a small immutable value object for code that
 * sets up sharing.
 */
package com.duowan.mconline.core.config;

import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;

/**
 * The app's own settings that it hands to the libraries it uses.
 */
public class AppConfig {

    /** The ids under which the app is registered with the QQ and WeChat share SDKs. */
    public static class ShareConfig {
        public final String qqAppId;
        public final String wxAppId;

        public ShareConfig(String qqAppId, String wxAppId) {
            this.qqAppId = qqAppId;
            this.wxAppId = wxAppId;
        }
    }

    public static ShareConfig getShareConfig() {
        // A new ShareConfig is built on every call, and its ids come straight from the ShareHelper
        // constants.
        return new ShareConfig(ShareHelper.QQ_APP_ID, ShareHelper.WX_APP_ID);
    }
}
