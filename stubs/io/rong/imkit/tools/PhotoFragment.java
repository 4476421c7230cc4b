// Stand-in for the RongCloud IM kit picture viewer (io.rong.imkit.tools.PhotoFragment), which no
// registry serves: shows a picture full size; a picture on the web is first downloaded into the
// app's cache, and the listener hears where it was stored or that the download failed. Pictures
// are drawn by Picasso, the app's image loader.
package io.rong.imkit.tools;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PhotoFragment extends Fragment {
    private ImageView imageView;

    public interface PhotoDownloadListener {
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    /**
     * Shows the thumbnail at once when there is one, then the picture.
     */
    public void initPhoto(Uri photo, Uri thumbnail, PhotoDownloadListener listener) {
        if (thumbnail != null) {
            Picasso.with(getActivity()).load(thumbnail).into(imageView);
        }
        String scheme = photo.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            Picasso.with(getActivity()).load(photo).into(imageView);
            listener.onDownloaded(photo);
            return;
        }
        final File target = new File(getActivity().getCacheDir(), "photo_" + Math.abs(photo.toString().hashCode()));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(photo.toString()).openStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                main.post(() -> {
                    Picasso.with(getActivity()).load(target).into(imageView);
                    listener.onDownloaded(Uri.fromFile(target));
                });
            } catch (Exception e) {
                main.post(listener::onDownloadError);
            }
        }, "photo-download").start();
    }
}
