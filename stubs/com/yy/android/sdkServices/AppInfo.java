/*
 * Stand-in for com.yy.android.sdkServices.AppInfo of the YY UDB open SDK (no registry serves it),
 * written from SharedPreferencesHelper.readAppid/saveApp: the app's id, name and version as the SDK
 * keeps them.
 */
package com.yy.android.sdkServices;

public class AppInfo {

    private String appid;
    private String appname;
    private String version;

    public AppInfo(String appid, String appname, String version) {
        this.appid = appid;
        this.appname = appname;
        this.version = version;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public String getVersion() {
        return version;
    }
}
