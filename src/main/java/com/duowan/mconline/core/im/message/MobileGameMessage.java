/*
 * Chat message sharing a game, stored as the JSON of a GameInfo under the "app:mobile:game" tag
 * and flagged as counted. newInstance attaches the sender's user info and serialises with Gson;
 * getContentObject parses the same JSON back.
 */
package com.duowan.mconline.core.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.mcbox.serverapi.netgen.bean.GameInfo;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.rong.imlib.MessageTag;

@MessageTag(value = "app:mobile:game", flag = MessageTag.ISCOUNTED)
public class MobileGameMessage extends CustomBaseMessage {

    public MobileGameMessage() {
    }

    public static MobileGameMessage newInstance(GameInfo gameInfo) {
        MobileGameMessage obj = new MobileGameMessage();
        obj.setUserInfo(ImShareSender.getSelfUserInfo());
        // This changes the caller's own GameInfo object, and the flag is part of the serialised
        // JSON.
        gameInfo.active = true;
        obj.setContent(new Gson().toJson(gameInfo));
        return obj;
    }

    @Override
    public Object getContentObject() {
        // Stays null when the content is not valid JSON for GameInfo; Gson also returns null for
        // null content.
        GameInfo gameInfo = null;
        try {
            gameInfo = new Gson().fromJson(content, GameInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return  gameInfo;
    }

    public MobileGameMessage(byte[] bytes) {
        super(bytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only tag and content are parcelled, in the order the Parcel constructor reads them back;
        // user info is not carried.
        dest.writeString(tag);
        dest.writeString(content);
    }

    protected MobileGameMessage(Parcel in) {
        this.tag = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<MobileGameMessage> CREATOR = new Parcelable.Creator<MobileGameMessage>() {
        @Override
        public MobileGameMessage createFromParcel(Parcel source) {
            return new MobileGameMessage(source);
        }

        @Override
        public MobileGameMessage[] newArray(int size) {
            return new MobileGameMessage[size];
        }
    };
}
