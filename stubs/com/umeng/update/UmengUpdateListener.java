// Stand-in for the Umeng update SDK's check listener (com.umeng.update.UmengUpdateListener), which
// no registry serves.
package com.umeng.update;

public interface UmengUpdateListener {
    /**
     * @param updateStatus one of UpdateStatus.Yes, No, NoneWifi, Timeout
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
