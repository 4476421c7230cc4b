package com.duowan.mcbox.mconline.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.squareup.picasso.Picasso;
import com.mojang.util.LauncherMcVersion;

/**
 * Opens the screens behind a user, a tribe or a mini-game from the lists that show them (a
 * player's profile by box id, a mini-game's create screen by type). Each member is added here by
 * the piece of work that brings its screen into the build.
 */
public class BoxDetailLauncher {

    /** Opens the profile of the player boxId (UserInfoPageActivity, int extra user_box_id). */
    public static void launch(Context context, long boxId) {
        Intent intent = new Intent().setClassName(context, "com.duowan.mcbox.mconline.ui.user.UserInfoPageActivity");
        intent.putExtra("user_box_id", (int) boxId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Whether the installed game is at least 0.minor (for example 14 for 0.14); when it is older,
     * or not installed, the user is told which version is needed.
     */
    public static boolean checkGameVersion(Context context, int minor, String versionName) {
        LauncherMcVersion version = LaunchHelper.getMcVersion();
        if (LaunchHelper.isMcInstalled(context) && (version.getMajor() > 0 || version.getMinor() >= minor)) {
            return true;
        }
        ToastUtils.show(context.getString(R.string.game_version_needed_format, versionName));
        return false;
    }

    /** Takes the player into the friend server's running game, through the game core's relay. */
    public static void launchGame(BaseActivity activity, GetMyDomainServersRsp.DataBean server) {
        McGameAgent.getInstance().startExternalServer(server.serverName, server.sid, server.ip, server.port);
    }

    /** A player's round avatar and name. */
    public static void loadAvatar(Context context, String avatarUrl, String name, ImageView avatar, TextView text) {
        text.setText(name);
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            avatar.setImageResource(R.drawable.avarta_default);
        } else {
            Picasso.with(context).load(avatarUrl).transform(new CircleTransform(0.0F))
                    .placeholder(R.drawable.avarta_default).error(R.drawable.avarta_default).into(avatar);
        }
    }
}
