// Stand-in for the Netcraft game's download callback (com.next.netcraft.download), a part of the
// game's own library that is not in this checkout; see DownloadManager.
package com.next.netcraft.download;

import java.io.File;

public interface DownloadListener {
    /** errorCode is DownloadManager.ERROR_NOT_FOUND or ERROR_NETWORK. */
    void onError(int errorCode, String errorAttachMsg);

    void onFinish(File file);

    void onProgressChanged(long progress, long total);
}
