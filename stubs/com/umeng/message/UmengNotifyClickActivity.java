/*
 * Stand-in for com.umeng.message.UmengNotifyClickActivity of the Umeng push SDK. The served AAR
 * (com.umeng.sdk:push) needs Umeng's common SDK (com.umeng.commonsdk), which no registry serves.
 * The push channel (Mi push and the like) opens this screen when the user taps a notification, with
 * the message as the intent's "body" extra (JSON, see UMessage); the stand-in hands that intent to
 * onMessage once the screen is created, as the SDK does after parsing it.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on the main thread here, while Umeng's SDK calls onMessage from a worker
        // thread.
        onMessage(getIntent());
    }

    /**
     * The tapped notification's intent; subclasses read its "body" extra.
     */
    public void onMessage(Intent intent) {
    }
}
