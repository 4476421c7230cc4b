// Stand-in for the Umeng update SDK's status codes (com.umeng.update.UpdateStatus), which no
// registry serves: results of an update check, and the buttons of the update dialog.
package com.umeng.update;

public class UpdateStatus {
    /** A newer version is available. */
    public static final int Yes = 0;
    /** The installed version is the latest. */
    public static final int No = 1;
    /** The check was skipped because it runs on Wi-Fi only. */
    public static final int NoneWifi = 2;
    /** The server did not answer in time. */
    public static final int Timeout = 3;

    /** Update dialog button: update now. */
    public static final int Update = 5;
    /** Update dialog button: not now. */
    public static final int NotNow = 6;
}
