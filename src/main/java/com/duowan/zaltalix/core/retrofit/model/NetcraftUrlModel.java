/*
 * Pairs a download URL with its MD5 checksum string; nothing here verifies one against the other.
 */
package com.duowan.zaltalix.core.retrofit.model;

public class NetcraftUrlModel {
    public String md5;
    public String download_url;
}
