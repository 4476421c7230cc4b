// Stand-in for the BS2 client's application info (com.yy.yycloud.bs2.conf), which no registry
// serves: kept and sent along with each upload.
package com.yy.yycloud.bs2.conf;

public class ConfigAppInfo {
    static String appId = "";
    static String appVersion = "";
    static String deviceId = "";
    static int networkType;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setNetworkType(int type) {
        networkType = type;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
