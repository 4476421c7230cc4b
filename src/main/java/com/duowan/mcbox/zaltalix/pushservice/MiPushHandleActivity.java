package com.duowan.mcbox.zaltalix.pushservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.log.util.Logger2;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushHandleActivity extends UmengNotifyClickActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.activity_mi_push_handle);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Logger2.logFormat("====> [pushService] umeng->mi push body: %s", body);
        try {
            // The variable is final so the Runnable below can capture it. Text that is not valid
            // JSON throws here, so nothing is posted.
            final UMessage msg = new UMessage(new JSONObject(body));
            // Handling runs through SubscriptionUtil.runOnMain instead of inline in this callback.
            SubscriptionUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // MiPushHandleActivity.this passes the activity, not the anonymous Runnable,
                    // to the handler.
                    PushMessageHandler.handle(MiPushHandleActivity.this, msg);
                }
            });
        } catch (JSONException e) {
            // A malformed body is only printed and the message is dropped.
            e.printStackTrace();
        }

    }
}
