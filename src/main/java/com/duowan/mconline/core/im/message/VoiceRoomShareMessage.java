/*
 * Persisted message sharing a voice room's id, avatar, title and sender under the "app:vcshare"
 * tag. encode writes the four fields as a UTF-8 JSON object and the byte[] constructor reads them
 * back, so both must use the same key names. Parcelling takes a separate path that also carries
 * the user info.
 */
package com.duowan.mconline.core.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:vcshare", flag = MessageTag.ISPERSISTED)
public class VoiceRoomShareMessage extends MessageContent {

    private long roomId;

    private String avatar;

    private String title;

    private String sender;

    /**
     * Leaves roomId at 0 and the three strings at null.
     */
    protected VoiceRoomShareMessage() {
    }

    public static VoiceRoomShareMessage obtain(long roomId, String avatar, String title, String sender) {
        return new VoiceRoomShareMessage(roomId, avatar, title, sender);
    }

    /**
     * Each key is read only if present, so a missing key keeps its default (0 or null). Malformed
     * JSON is printed and leaves all fields at their defaults.
     */
    public VoiceRoomShareMessage(byte[] bytes) {
        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("roomId")) {
                this.roomId = jsonObject.optLong("roomId");
            }

            if (jsonObject.has("avatar")) {
                this.avatar = jsonObject.optString("avatar");
            }

            if (jsonObject.has("title")) {
                this.title = jsonObject.optString("title");
            }

            if (jsonObject.has("sender")) {
                this.sender = jsonObject.optString("sender");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * org.json drops a key whose value is null, so a null title, for example, is omitted and
     * decodes back to null. The result is null only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomId", roomId);
            jsonObject.put("avatar", avatar);
            jsonObject.put("title", title);
            jsonObject.put("sender", sender);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = null;
        try {
            data = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    public VoiceRoomShareMessage(long roomId, String avatar, String title, String sender) {
        this.roomId = roomId;
        this.avatar = avatar;
        this.title = title;
        this.sender = sender;
    }

    public String getTitle() {
        return title;
    }
    public String getAvatar() {
        return avatar;
    }
    public long getRoomId() {
        return roomId;
    }
    public String getSender() {
        return sender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is user info, roomId, avatar, title, sender; the Parcel constructor reads in
        // exactly this order, so both sides must change together.
        ParcelUtils.writeToParcel(dest, getUserInfo());
        dest.writeLong(roomId);
        dest.writeString(avatar);
        dest.writeString(title);
        dest.writeString(sender);
    }

    protected VoiceRoomShareMessage(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        this.roomId = in.readLong();
        this.avatar = in.readString();
        this.title = in.readString();
        this.sender = in.readString();
    }

    public static final Parcelable.Creator<VoiceRoomShareMessage> CREATOR = new Parcelable.Creator<VoiceRoomShareMessage>() {
        @Override
        public VoiceRoomShareMessage createFromParcel(Parcel source) {
            return new VoiceRoomShareMessage(source);
        }

        @Override
        public VoiceRoomShareMessage[] newArray(int size) {
            return new VoiceRoomShareMessage[size];
        }
    };
}
