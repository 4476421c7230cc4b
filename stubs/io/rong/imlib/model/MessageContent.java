// Stand-in for the RongCloud IM message body base class (io.rong.imlib.model.MessageContent),
// which no registry serves. Message types extend it and encode themselves to bytes.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();
}
