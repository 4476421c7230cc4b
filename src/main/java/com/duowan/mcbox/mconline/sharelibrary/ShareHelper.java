/*
 * Builds share requests and sends them through two private paths: shareToQq(Bundle) for QQ and
 * shareToWeixin(int, WXMediaMessage) for WeChat. Each path creates its SDK client on first use and
 * keeps it for later shares. The room-invite methods read name, description and game id from the
 * GameConfigParams given to the constructor, so they need the constructor that takes one. The
 * server methods build their link from the server id instead. The share-config constructor only
 * swaps in other app ids before any client exists.
 */
package com.duowan.mcbox.mconline.sharelibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.duowan.mcbox.serverapi.netgen.bean.ServerDetailInfo;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mconline.core.config.AppConfig;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares to QQ or WeChat through their SDKs: a room invite (the room's name and description, and
 * the link zaltalix://mcbox/roomId/&lt;id&gt; that the launcher hands to the home screen, which
 * opens the room), a picture file, or any page given by title, text and link. When the app is
 * missing, a toast says so.
 */
public class ShareHelper {
    /**
     * Default app ids, copied into each helper when it is made. Changing these statics affects
     * only helpers made afterwards.
     */
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    private final Activity activity;
    private final GameConfigParams gameConfig;
    private Tencent tencent;
    private IWXAPI wxApi;
    private String qqAppId = QQ_APP_ID;
    private String wxAppId = WX_APP_ID;

    public ShareHelper(Activity activity) {
        // Leaves gameConfig null, so only the picture, page and server shares work with this
        // helper.
        this(activity, (GameConfigParams) null);
    }

    /** Shares pictures and pages under the app ids of the given settings. */
    public ShareHelper(Activity activity, AppConfig.ShareConfig config) {
        // The ids are replaced right after the delegate constructor, before any client is created,
        // so the first share already uses them.
        this(activity, (GameConfigParams) null);
        this.qqAppId = config.qqAppId;
        this.wxAppId = config.wxAppId;
    }

    /**
     * @param gameConfig the room that the invite shares (shareToQq(), shareToWeixinFriend(),
     *                   shareToWeixinCircle())
     */
    public ShareHelper(Activity activity, GameConfigParams gameConfig) {
        this.activity = activity;
        this.gameConfig = gameConfig;
    }

    public void shareToQq() {
        shareDefault(gameConfig.getName(), gameConfig.getDescription(), inviteLink());
    }

    /**
     * Same as shareToQq, under a second spelling.
     */
    public void shareToQQ() {
        shareToQq();
    }

    public void shareToWeixinFriend() {
        // WXSceneSession sends to a single chat; WXSceneTimeline, used below, posts to the
        // moments.
        shareTo(SendMessageToWX.Req.WXSceneSession, gameConfig.getName(), gameConfig.getDescription(), inviteLink());
    }

    public void shareToWeixinCircle() {
        shareTo(SendMessageToWX.Req.WXSceneTimeline, gameConfig.getName(), gameConfig.getDescription(), inviteLink());
    }

    /** Shares a picture file to QQ. */
    public void shareToQq(String imagePath) {
        Bundle params = new Bundle();
        // Type 5 and the local path go through the same QQ path as page shares. The path is passed
        // on as given, without any check.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
        shareToQq(params);
    }

    /** Shares a picture file to WeChat: type 1 to a chat, 2 to the moments. */
    public void shareToWeixin(String imagePath, int type) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        // Any type other than 2 goes to a chat, so 1, 0 and -1 all share to a chat.
        shareToWeixin(type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession,
                new WXMediaMessage(image));
    }

    /** Shares a page to QQ. */
    public void shareDefault(String title, String message, String link) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", message);
        params.putString("targetUrl", link);
        shareToQq(params);
    }

    /** Shares a page to WeChat: scene 0 to a chat, 1 to the moments. */
    public void shareTo(int scene, String title, String message, String link) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = message;
        shareToWeixin(scene, msg);
    }

    /** Shares an online server to the WeChat moments, the first channel of the share dialog. */
    public void shareToFirstChannel(ServerDetailInfo server) {
        // Server shares use the serverId link rather than the room link, so the link ends in the
        // server's id.
        shareTo(SendMessageToWX.Req.WXSceneTimeline, server.name, server.description, serverLink(server));
    }

    /** Shares an online server to a WeChat chat. */
    public void shareToSecondChannel(ServerDetailInfo server) {
        shareTo(SendMessageToWX.Req.WXSceneSession, server.name, server.description, serverLink(server));
    }

    /** Shares an online server to QQ. */
    public void shareToThirdChannel(ServerDetailInfo server) {
        shareDefault(server.name, server.description, serverLink(server));
    }

    private static String serverLink(ServerDetailInfo server) {
        return "zaltalix://mcbox/serverId/" + server.id;
    }

    private String inviteLink() {
        // Needs gameConfig to be set; the room's game id is appended as it is.
        return "zaltalix://mcbox/roomId/" + gameConfig.getGameId();
    }

    private void shareToQq(Bundle params) {
        // The QQ client is made once per helper, from qqAppId and the application context, and
        // then reused.
        if (tencent == null) {
            tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        }
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError e) {
                // Any QQ error shows the missing-app toast, whatever its cause; completion and
                // cancel show nothing.
                showMissing("QQ");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void shareToWeixin(int scene, WXMediaMessage msg) {
        if (wxApi == null) {
            // Created and registered with wxAppId on the first WeChat share; later shares reuse
            // it.
            wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, false);
            wxApi.registerApp(wxAppId);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based string labels the request.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // A false result from sendReq is the only failure checked here. It shows the toast with
        // the WeChat name taken from resources.
        if (!wxApi.sendReq(req)) {
            showMissing(activity.getString(R.string.share_app_weixin));
        }
    }

    private void showMissing(String app) {
        // The app name is formatted into the share_app_missing string.
        Toast.makeText(activity, activity.getString(R.string.share_app_missing, app), Toast.LENGTH_SHORT).show();
    }
}
