/*
 * Splash screen that runs startup setup, waits one second, then opens the main screen, passes on
 * any data URI it was started with and finishes itself.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.StartupInitializer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseActivity {

    private ImageView splashImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // An IOException from setup is only printed, so the splash and main screen still open.
            new StartupInitializer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.start_activity_layout);
        startSplashTimer();
    }

    private void startSplashTimer() {
        // Waits 1000 ms, then delivers the result on the scheduler given to observeOn() before
        // opening the main screen.
        rx.Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The timer emits a Long, so the cast holds; the value itself is not used.
                        onSplashFinished((Long) o);
                    }
                });
    }

    private void onSplashFinished(Long aLong) {
        launchMainActivity();
        // Finished after starting the main screen, so Back does not return to the splash.
        finish();
    }

    private void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);

        Uri uri = null;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            // The launch data URI is forwarded under "uri"; it is null when the app was started
            // without data.
            uri = startIntent.getData();
            intent.putExtra("uri", uri);
        }
        // Adds FLAG_ACTIVITY_NEW_TASK while keeping any flags already set.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
