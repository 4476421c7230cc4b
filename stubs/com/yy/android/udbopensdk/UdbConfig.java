/*
 * Stand-in for com.yy.android.udbopensdk.UdbConfig of the YY UDB open SDK (no registry serves it),
 * written from UdbSdkHelper and SocketConnect: the SDK's settings.
 * - setConnetTimeout(seconds) is SocketConnect.connnettimeout (seconds, x1000 at Socket.connect);
 *   setRcvTimeOut(millis) is SocketThread.MAX_INTERVAL (how long a reply may take, in ms).
 * - The test login server (isDebug, getDebugAddress, getDebugPort), which SocketConnect connects to
 *   instead of its named host and address list, comes from the system properties udb.login.host and
 *   udb.login.port (default 80). With udb.login.host unset the SDK uses the host SocketConnect names.
 */
package com.yy.android.udbopensdk;

import com.yy.android.udbopensdk.connect.SocketConnect;
import com.yy.android.udbopensdk.connect.SocketThread;

public enum UdbConfig {
    INSTANCE;

    private String appId = "";

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setConnetTimeout(int seconds) {
        SocketConnect.INSTANCE.connnettimeout = seconds;
    }

    public void setRcvTimeOut(long millis) {
        SocketThread.MAX_INTERVAL = millis;
    }

    public boolean isDebug() {
        return getDebugAddress() != null;
    }

    public String getDebugAddress() {
        return System.getProperty("udb.login.host");
    }

    public int getDebugPort() {
        return Integer.getInteger("udb.login.port", 80);
    }
}
