// Stand-in for the RongCloud IM message body base class (io.rong.imlib.model.MessageContent),
// which no registry serves. Message types extend it and encode themselves to bytes; the sender's
// user info may travel with the body.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
