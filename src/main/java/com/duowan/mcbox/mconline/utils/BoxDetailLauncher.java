/*
 * Static helpers whose only shared state is the constant tables. Many entry points are aliases for
 * one implementation: the profile openers all end in launch, the tribe-out handlers in
 * handleKicked, the scope getters in getScopeItems, and showAvatar in the five-argument
 * loadAvatar. createTinyGameRoom maps a type to a class name in CREATE_SCREENS and starts it only
 * when the system can resolve it. Other helpers read app preferences, the installed game's version
 * or the stored room scope before acting.
 */
package com.duowan.mcbox.mconline.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;


import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.image.ImageLoader;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.mconline.ui.popup.PunishFragment;
import com.duowan.mcbox.mconline.ui.user.UserInfoPageActivity;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mconline.core.b.ServerInfoHolder;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import java.util.Locale;
import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.PushData;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mconline.core.event.BoxEvents;
import com.duowan.mconline.core.event.NoticeEvents;
import com.duowan.mconline.core.model.BeOutGroup;
import com.google.gson.Gson;
import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.squareup.picasso.Picasso;
import com.mojang.util.LauncherMcVersion;

/**
 * Opens the screens behind a user, a tribe or a mini-game from the lists that show them (a
 * player's profile by box id, a mini-game's create screen by type), and shows a user the way the
 * profile pages do. Each member is added here by the piece of work that brings its screen into
 * the build.
 */
public class BoxDetailLauncher {

    /** Opens the profile of the player boxId (UserInfoPageActivity, int extra user_box_id). */
    public static void launch(Context context, long boxId) {
        Intent intent = new Intent(context, UserInfoPageActivity.class);
        // The extra is an int, so the long id is cast; only ids within int range arrive intact.
        intent.putExtra("user_box_id", (int) boxId);
        // Starting from a context that is not an activity, such as the application context, needs
        // a new task, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** From a tribe's screens (tribeName, tribeId): opens the profile the event names. */
    public static void launch(Context context, String tribeName, long tribeId, BoxEvents.BoxDetailEvent event) {
        // The tribe name and id are not used; only the event's box id decides which profile opens.
        launch(context, event.boxId);
    }

    /**
     * The user is out of a tribe (removed, or the tribe disbanded): on a screen of that tribe
     * (groupId) a dialog says so, then the home screen opens and the screen closes. Events of
     * other tribes are ignored.
     */
    public static void handleKicked(Activity activity, long groupId, String tribeName, BeOutGroup event) {
        // Returns early for another tribe's event and for a screen that is already finishing.
        if (event.groupId != groupId || activity.isFinishing()) {
            return;
        }
        // Without a name, the tribe id is shown as text, for example 12345 when tribeName is null.
        new DialogBuilder(activity)
                .setStyle(1)
                .setTitle(activity.getString(R.string.tip_title))
                .setMessage(activity.getString(R.string.tribe_out_tip, tribeName == null ? String.valueOf(groupId) : tribeName))
                .setOnConfirmListener(() -> {
                    // The home screen is started before this one finishes, so the user lands on
                    // it.
                    activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    activity.finish();
                }).show();
    }

    public static void handleKickedOut(Activity activity, long groupId, String tribeName, BeOutGroup event) {
        handleKicked(activity, groupId, tribeName, event);
    }

    public static void handleTribeEvent(Activity activity, long groupId, String tribeName, BeOutGroup event) {
        handleKicked(activity, groupId, tribeName, event);
    }

    /** A tribe notice came for the user (userId, userName): its message is shown. */
    public static void handleNoticeEvent(Activity activity, long userId, String userName, NoticeEvents.TribeNotice event) {
        // The push payload is a JSON string parsed with Gson. The toast appears only when parsing
        // gives data and the notice is addressed to this user.
        PushData data = new Gson().fromJson(event.notice.getPushData(), PushData.class);
        if (data != null && event.notice.getToBoxId() == userId) {
            ToastUtils.show(data.name + ": " + data.msg);
        }
    }

    /** The count of search results: the number, or "10000+" from 10000 on. */
    public static void setResultCount(TextView textView, int count) {
        // For example, 9999 shows as 9999, while 10000 and anything above show as 10000+.
        textView.setText(textView.getContext().getString(R.string.tribe_search_result_count, count < 10000 ? String.valueOf(count) : "10000+"));
    }

    public static void showBoxDetail(Context context, long boxId) {
        launch(context, boxId);
    }

    public static void openUserProfile(Context context, long boxId) {
        launch(context, boxId);
    }

    public static void openBoxDetail(Context context, long boxId) {
        launch(context, boxId);
    }

    /**
     * The round avatar, on a ring whose colour tells the VIP state (vipType 0 none, 1 VIP, 2
     * expired).
     */
    public static void loadAvatar(Context context, View avatarBg, ImageView avatar, String url, int vipType) {
        // Only vipType 1 gets the VIP ring; 0, 2 and any other value get the plain ring.
        avatarBg.setBackgroundResource(vipType == 1 ? R.drawable.avatar_ring_vip : R.drawable.avatar_ring);
        ImageLoader.showAvatar(context, url, avatar);
    }

    public static void showAvatar(Context context, View avatarBg, ImageView avatar, String url, int vipType) {
        loadAvatar(context, avatarBg, avatar, url, vipType);
    }

    /** The nickname in the page's colour, or in the VIP colour for a VIP. */
    public static void showNickName(Context context, TextView view, String nickName, int colorRes, boolean isVip) {
        view.setText(nickName);
        // isVip overrides colorRes.
        view.setTextColor(context.getResources().getColor(isVip ? R.color.vip_name : colorRes));
    }

    /** 1 is male; any other value shows female, as the profile pages' icons do. */
    public static void showSex(TextView view, int sex) {
        // For example, 0 and 2 both show female.
        view.setText(sex == 1 ? R.string.sex_male : R.string.sex_female);
    }

    /**
     * The create screen of each mini-game type (TinyGameRegistry); types 2 to 4 share the common
     * one, which reads the type from its extra.
     */
    private static final String[] CREATE_SCREENS = {
            "com.duowan.mcbox.mconline.ui.tinygame.CreateRedBlueActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateWarOfVocationActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateTinyGameCommonActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateTinyGameCommonActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateTinyGameCommonActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateAssassinActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateSanGuoActivity",
            "com.duowan.mcbox.mconline.ui.CreateThemeActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateLordsFightActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateEndlessActivity",
            "com.duowan.mcbox.mconline.ui.tinygame.CreateTntActivity"};

    /**
     * Opens the create screen of the mini-game type, with the type as its "type" extra; a type
     * whose screen the app does not have opens nothing.
     */
    public static void createTinyGameRoom(Context context, int type) {
        // Negative types and types of 11 or more open nothing. For example, type 9 opens
        // CreateEndlessActivity and type 7 opens CreateThemeActivity.
        if (type < 0 || type >= CREATE_SCREENS.length) {
            return;
        }
        // Naming screens by string keeps this table free of compile-time references to their
        // classes. Every screen gets the type extra, not only the shared one.
        Intent intent = new Intent().setClassName(context, CREATE_SCREENS[type]).putExtra("type", type);
        // resolveActivity gives null when no activity by that name is declared, so a missing
        // screen is skipped instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


    /**
     * Whether the player may host now; a player whose hosting is paused gets the notice with the
     * time left, as on the create-or-join menu.
     */
    public static boolean checkCanCreate(Context context) {
        // When hosting is allowed, the method returns at once and nothing is shown.
        if (AppPrefs.isCreateAllowed(context)) {
            return true;
        }
        // The notice is a fragment that needs a FragmentActivity's manager. From any other context
        // the result is still false, with no notice.
        if (context instanceof FragmentActivity) {
            PunishFragment notice = new PunishFragment();
            Bundle data = new Bundle();
            data.putInt("punish_type", 2);
            notice.setArguments(data);
            notice.show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
        }
        return false;
    }

    /** Open to all players, to the host's friends, or to VIPs; the last choice is kept. */
    private static final int[] SCOPES = {1, 2, 3};
    /**
     * Index-aligned with SCOPES: label i belongs to scope i, so the two arrays must change
     * together.
     */
    private static final int[] SCOPE_LABELS = {R.string.all_player, R.string.room_scope_friends, R.string.room_scope_vip};

    /** The scopes a new room may have, the one last chosen selected. */
    public static ArrayList<ScopeDialog.ScopeItem> getScopeItems() {
        // The stored scope marks which item is preselected; a stored value matching none of 1 to 3
        // leaves every item unselected.
        int saved = McboxKeyProvider.getRoomScope();
        ArrayList<ScopeDialog.ScopeItem> items = new ArrayList<>();
        for (int i = 0; i < SCOPES.length; i++) {
            items.add(new ScopeDialog.ScopeItem(SCOPES[i], AppContext.getString2(SCOPE_LABELS[i]), SCOPES[i] == saved));
        }
        return items;
    }

    public static ArrayList<ScopeDialog.ScopeItem> getScopeList() {
        return getScopeItems();
    }

    public static ArrayList<ScopeDialog.ScopeItem> loadScopes() {
        return getScopeItems();
    }

    /** The icon of a mini-game type on the theme room's type list, picked or not. */
    public static int getGameTypeIcon(int type, boolean selected) {
        // The type is not used; only selected picks the icon.
        return selected ? R.drawable.game_type_selected : R.drawable.game_type_normal;
    }

    /** Says that this mini-game cannot be played from this launcher. */

    public static void showRestrictedTip(String gameName) {
        ToastUtils.show(AppContext.getString2(R.string.tiny_game_restricted_tip, gameName));
    }

    /** A medal not earned is shown grey. */
    public static void setMedalState(ImageView icon, boolean earned) {
        DisplayUtils.setColorful(icon, earned);
    }

    /** Turns the view around its centre from one angle to another, again and again. */
    public static void startRotation(View view, long durationMs, float fromDegrees, float toDegrees) {
        // The pivot is half the view's own width and height, which is its centre.
        RotateAnimation rotation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(durationMs);
        // Repeats without end at an even speed; the view is made visible first so the turning can
        // be seen.
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotation);
    }

    /**
     * The address of a picture the catalogue names: a full address as it is, a path on the given
     * host otherwise; null when there is none.
     */
    public static String buildUrl(String host, String path) {
        // A null or empty path gives null, not the bare host.
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A slash is added only when the path lacks one. For example, host H with path img/a.png
        // gives H/img/a.png, and /img/a.png gives the same.
        return host + (path.startsWith("/") ? "" : "/") + path;
    }

    /** A count as the lists show it: the number below 10000, in ten thousands (万) from there. */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // One decimal, with Locale.US so the separator is always a point. For example, 12345 gives
        // 1.2万 and 99999 gives 10.0万.
        return String.format(Locale.US, "%.1f万", count / 10000.0);
    }

    /**
     * Whether the installed game is at least 0.minor (for example 14 for 0.14); when it is older,
     * or not installed, the user is told which version is needed.
     */
    public static boolean checkGameVersion(Context context, int minor, String versionName) {
        LauncherMcVersion version = LaunchHelper.getMcVersion();
        // Any major version above 0 passes. With major 0 the minor must reach minor: minor 14
        // accepts 0.14 and 0.16 but not 0.13.
        if (LaunchHelper.isMcInstalled(context) && (version.getMajor() > 0 || version.getMinor() >= minor)) {
            return true;
        }
        // An old version and a missing game both lead to this same tip and a false result.
        ToastUtils.show(context.getString(R.string.game_version_needed_format, versionName));
        return false;
    }

    /** Takes the player into the friend server's running game, through the game core's relay. */
    public static void launchGame(BaseActivity activity, GetMyDomainServersRsp.DataBean server) {
        // The server room is recorded first; the game agent is then given its name, id, ip and
        // port.
        ServerInfoHolder.setServerRoom(server);
        McGameAgent.getInstance().startExternalServer(server.serverName, server.sid, server.ip, server.port);
    }

    /** A player's round avatar and name. */
    public static void loadAvatar(Context context, String avatarUrl, String name, ImageView avatar, TextView text) {
        text.setText(name);
        // A null or empty address shows the default picture without a request. Otherwise Picasso
        // loads the image round, showing the default while loading and on error.
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            avatar.setImageResource(R.drawable.avarta_default);
        } else {
            Picasso.with(context).load(avatarUrl).transform(new CircleTransform(0.0F))
                    .placeholder(R.drawable.avarta_default).error(R.drawable.avarta_default).into(avatar);
        }
    }
}
