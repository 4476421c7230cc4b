/*
 * Supplies the banner with a factory whose holders each build one center-cropped ImageView in
 * a(Context) and then fill that same view on each a(Context, int, String) call, so the
 * view-building call must come first. Non-empty addresses load through Picasso, with the default
 * picture as placeholder and on error.
 */
package com.duowan.mcbox.mconline.ui.serviceonline;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.b.b_2;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.duowan.mcbox.mconline.R;
import com.squareup.picasso.Picasso;

/**
 * The pages of a server's snapshot banner: one picture each, loaded from its address.
 */
public class SnapshotHolderCreator {

    public static CBViewHolderCreator<b_2<String>> create() {
        // The constructor reference yields a new SnapshotHolderView per request, so every page
        // keeps its own ImageView field.
        return SnapshotHolderView::new;
    }

    static class SnapshotHolderView implements b_2<String> {
        private ImageView imageView;

        @Override
        public View a(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void a(Context context, int position, String url) {
            // A null or empty address never reaches Picasso; the default picture is set straight
            // away instead.
            if (url == null || url.isEmpty()) {
                imageView.setImageResource(R.drawable.picture_normal);
            } else {
                Picasso.with(context).load(url).placeholder(R.drawable.picture_normal)
                        .error(R.drawable.picture_normal).into(imageView);
            }
        }
    }
}
