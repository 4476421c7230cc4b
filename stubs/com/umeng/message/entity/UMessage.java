/*
 * Stand-in for com.umeng.message.entity.UMessage of the Umeng push SDK (see UmengNotifyClickActivity
 * for why it is not the served AAR): one push message, read from the JSON the push channel hands
 * over: {"msg_id": .., "body": {"title", "text", "after_open", "activity", "url", "custom"},
 * "extra": {key: value, ..}}. after_open says what a tap opens: "go_app" (the app), "go_activity"
 * (the screen named by activity, with extra as its intent extras), "go_url" (url) or "go_custom"
 * (the app reads custom itself). Missing fields are empty.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String msg_id;
    public String title;
    public String text;
    public String after_open;
    public String activity;
    public String url;
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open", NOTIFICATION_GO_APP);
        activity = body.optString("activity");
        url = body.optString("url");
        custom = body.optString("custom");
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extras.getString(key));
            }
        }
    }
}
