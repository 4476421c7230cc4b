// Stand-in for the Umeng update SDK's check result (com.umeng.update.UpdateResponse), which no
// registry serves: whether an update exists, and the new version with its notes.
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;
    public final String version;
    public final String updateLog;

    public UpdateResponse(boolean hasUpdate, String version, String updateLog) {
        this.hasUpdate = hasUpdate;
        this.version = version;
        this.updateLog = updateLog;
    }
}
