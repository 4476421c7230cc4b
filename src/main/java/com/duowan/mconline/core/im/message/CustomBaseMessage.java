package com.duowan.mconline.core.im.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Base of the app's own IM message types: a text content (the type's own form, e.g. a room as
 * JSON) and the sender, encoded as JSON {content, user:{id, name, portrait}}. The subclass says
 * what its content stands for (getContentObject).
 */
public abstract class CustomBaseMessage extends MessageContent {

    protected String tag;
    protected String content;
    private UserInfo userInfo;

    public CustomBaseMessage() {
    }

    public CustomBaseMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            content = json.optString("content");
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                String portrait = user.optString("portrait");
                userInfo = new UserInfo(user.optString("id"), user.optString("name"),
                        portrait.isEmpty() ? null : Uri.parse(portrait));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract Object getContentObject();

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            if (userInfo != null) {
                JSONObject user = new JSONObject();
                user.put("id", userInfo.getUserId());
                user.put("name", userInfo.getName());
                user.put("portrait", userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString());
                json.put("user", user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
