/*
 * Chat message carrying one emotion index as its text content, under the "app:chat:emotion" tag
 * and flagged as counted. newInstance attaches the sender's user info and stores the index as a
 * decimal string, which getContentObject parses back.
 */
package com.duowan.mconline.core.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.zaltalix.core.model.EmotionInfo;

import io.rong.imlib.MessageTag;

@MessageTag(value = "app:chat:emotion", flag = MessageTag.ISCOUNTED)
public class EmotionMessage extends CustomBaseMessage {

    public EmotionMessage() {
    }

    public static EmotionMessage newInstance(EmotionInfo emotionObject) {
        EmotionMessage obj = new EmotionMessage();
        obj.setUserInfo(ImShareSender.getSelfUserInfo());
        // Index 7, for example, is stored as "7".
        obj.setContent(String.valueOf(emotionObject.index));
        return obj;
    }

    @Override
    public Integer getContentObject() {
        // Null or non-numeric content yields 0 instead of throwing.
        Integer content = 0;
        try {
            content = Integer.valueOf(this.content);
        } catch (NumberFormatException e) { }
        return  content;
    }

    public EmotionMessage(byte[] bytes) {
        super(bytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only tag and content are parcelled, and the Parcel constructor reads them back in the
        // same order; user info is not carried.
        dest.writeString(tag);
        dest.writeString(content);
    }

    protected EmotionMessage(Parcel in) {
        this.tag = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<EmotionMessage> CREATOR = new Parcelable.Creator<EmotionMessage>() {
        @Override
        public EmotionMessage createFromParcel(Parcel source) {
            return new EmotionMessage(source);
        }

        @Override
        public EmotionMessage[] newArray(int size) {
            return new EmotionMessage[size];
        }
    };
}
