/*
 * Shows one image full screen in a photo fragment, using the photo and thumbnail URIs passed as
 * extras, with a back button that closes the screen.
 */
package com.duowan.mcbox.zaltalix.ui.im;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

import io.rong.imkit.tools.PhotoFragment;

public class PhotoActivity extends BaseActivity {
    private PhotoFragment photoFragment;
    private Uri photoUri;
    private Uri downloadedUri;
    private Button backButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_photo);
        backButton = (Button) findViewById(R.id.back_btn);
        photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.photo_fragment);


        // When the photo extra is missing, the fragment is never initialised and only the back
        // button works.
        Uri photo = getIntent().getParcelableExtra("photo");
        final Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
        this.photoUri = photo;

        if (this.photoUri != null)
            photoFragment.initPhoto(photo, thumbnail, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloadError() {

                }

                @Override
                public void onDownloaded(Uri uri) {
                    // Keeps the URI the fragment reports once the image is downloaded; a download
                    // error is ignored.
                    downloadedUri = uri;
                }
            });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
