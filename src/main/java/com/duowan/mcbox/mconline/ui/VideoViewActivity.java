/*
 * Plays one fixed video URL full screen and finishes the activity when playback completes. A
 * nested VideoView subclass overrides measuring, so the view takes the size offered by its parent
 * rather than one fitted to the video's aspect ratio.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;


public class VideoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = new DefaultSizeVideoView(this);
        setContentView(videoView);
        Uri uri = Uri.parse("http://video.example/client/dispatch.do?app=minigame&resource=minigame_video&versionCode=1");
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();
        // Completion closes the screen; there is no separate error handling for playback.
        videoView.setOnCompletionListener(this::onPlaybackCompleted);
    }

    void onPlaybackCompleted(MediaPlayer m) {
        finish();
    }

    public class DefaultSizeVideoView extends VideoView {
        public DefaultSizeVideoView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize with 0 returns the spec size for EXACTLY and AT_MOST, and 0 for
            // UNSPECIFIED, so the view fills the space offered and the video may stretch.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
        }
    }
}
