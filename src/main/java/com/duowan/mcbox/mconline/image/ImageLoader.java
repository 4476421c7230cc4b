/*
 * Static helpers. showAvatarAndName sets the name and then defers to showAvatar, which either
 * loads the URL through Picasso as a circle or sets the default image.
 */
package com.duowan.mcbox.mconline.image;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows a user's round avatar (the default one when there is no URL or it fails) and name.
 */
public class ImageLoader {

    public static void showAvatarAndName(Context context, String avatarUrl, String name, ImageView avatar, TextView nameView) {
        nameView.setText(name);
        showAvatar(context, avatarUrl, avatar);
    }

    public static void showAvatar(Context context, String avatarUrl, ImageView avatar) {
        if (StringUtils.isEmpty(avatarUrl)) {
            // The pending request is cancelled first, so a load started for a recycled view's
            // earlier user cannot later replace the default.
            Picasso.with(context).cancelRequest(avatar);
            avatar.setImageResource(R.drawable.avarta_default_big);
            return;
        }
        // Placeholder and error use the same default, so the view shows it during the load and
        // after a failure.
        Picasso.with(context).load(avatarUrl).transform(new CircleTransform(0f))
                .placeholder(R.drawable.avarta_default_big).error(R.drawable.avarta_default_big).into(avatar);
    }
}
