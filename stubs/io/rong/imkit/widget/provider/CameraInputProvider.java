// Stand-in for the RongCloud IM kit camera extension (io.rong.imkit.widget.provider
// .CameraInputProvider), which no registry serves: takes a photo into a file of the app's cache.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import io.rong.imkit.RongContext;

import java.io.File;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    private File photo;

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return "拍照";
    }

    @Override
    public Intent createIntent() {
        photo = new File(getContext().getCacheDir(), "im_photo_" + System.currentTimeMillis() + ".jpg");
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
    }

    @Override
    public Uri getResult(Intent data) {
        return photo != null && photo.exists() ? Uri.fromFile(photo) : null;
    }
}
