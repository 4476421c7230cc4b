/*
 * Plain field holder with no logic; every field is null until filled.
 */
package com.duowan.mcbox.mconline.state;

/**
 * One downloadable game version in the download list: its name and tip, the package addresses for
 * the device's Android level (default, 4.2 and 2.3 builds, each with a mirror) and the MD5 sums to
 * check a downloaded package against.
 */
public class GameVersionInfo {

    public String version;

    public String title;

    public String tip;

    public String url;

    /**
     * Each address pairs with a mirror of the same build: url with baiduUrl, url42 with
     * baiduUrl42, and url23 with baiduUrl23.
     */
    public String baiduUrl;

    public String url42;

    public String baiduUrl42;

    public String url23;

    public String baiduUrl23;

    /**
     * md5 checks the default build, and md5For42 and md5For23 check the 4.2 and 2.3 builds, from
     * either address of each pair.
     */
    public String md5;

    public String md5For42;

    public String md5For23;
}
