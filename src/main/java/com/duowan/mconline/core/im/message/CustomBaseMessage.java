/*
 * Base for the app's custom RongIM message contents. encode turns tag, content and the sender's
 * UserInfo into UTF-8 JSON, and the byte-array constructor reads that JSON back. Subclasses supply
 * the MessageTag annotation and getContentObject, which parses content into their own type.
 */
package com.duowan.mconline.core.im.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own IM message types: a text content under the type's tag, which each type reads back
 * as its own object (getContentObject), and the sender. Encoded as JSON
 * {"tag", "content", "user":{id, name, portrait}}.
 */
public abstract class CustomBaseMessage extends MessageContent {
    protected String tag;
    protected String content;

    protected CustomBaseMessage() {
        // The tag comes from the subclass's MessageTag annotation; a subclass without one gets ""
        // as its tag.
        MessageTag messageTag = getClass().getAnnotation(MessageTag.class);
        this.tag = messageTag == null ? "" : messageTag.value();
    }

    protected CustomBaseMessage(byte[] bytes) {
        // this() runs first, so decoded JSON that lacks "tag" keeps the annotation's tag.
        this();
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            this.tag = json.optString("tag", tag);
            // A missing content stays null, matching encode, where a null content leaves the key
            // out.
            this.content = json.optString("content", null);
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                // An empty portrait, which encode writes for a missing one, becomes a null Uri
                // again.
                String portrait = user.optString("portrait");
                setUserInfo(new UserInfo(user.optString("id"), user.optString("name"),
                        portrait.isEmpty() ? null : Uri.parse(portrait)));
            }
        } catch (JSONException e) {
            // Malformed bytes only print a trace: the message keeps its annotation tag, null
            // content and no user.
            e.printStackTrace();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public abstract Object getContentObject();

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", tag);
            json.put("content", content);
            UserInfo userInfo = getUserInfo();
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
}
