// Stand-in for the YY Hiido statistics SDK's uid source (com.yy.hiidostatis.api.OnStatisListener),
// which no registry serves.
package com.yy.hiidostatis.api;

public interface OnStatisListener {
    /**
     * Asked each time the SDK needs the uid of the current user.
     */
    long getCurrentUid();
}
