// Stand-in for the Umeng update SDK's dialog listener (com.umeng.update.UmengDialogButtonListener),
// which no registry serves.
package com.umeng.update;

public interface UmengDialogButtonListener {
    /**
     * @param status the button pressed: UpdateStatus.Update or UpdateStatus.NotNow
     */
    void onClick(int status);
}
