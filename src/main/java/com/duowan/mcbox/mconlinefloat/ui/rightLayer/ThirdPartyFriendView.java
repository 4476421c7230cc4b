/*
 * Inflates three invite buttons, one for QQ and two for WeChat (friend chat and moments). Each tap
 * builds a ShareHelper for the current room, shares to that target, and then reports an
 * invite_player_inner event labelled with the target.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;

/**
 * Invites into the room through QQ and WeChat (chat or moments), as a link to the room.
 */
public class ThirdPartyFriendView extends FrameLayout {

    public ThirdPartyFriendView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.third_party_friend_view, this, true);
        findViewById(R.id.qq_invite_btn).setOnClickListener(v -> {
            share().shareToQq();
            FloatConfig.reportEvent("invite_player_inner", "label", "qq");
        });
        findViewById(R.id.wxf_invite_btn).setOnClickListener(v -> {
            share().shareToWeixinFriend();
            FloatConfig.reportEvent("invite_player_inner", "label", "weixin_friend");
        });
        findViewById(R.id.wxq_invite_btn).setOnClickListener(v -> {
            share().shareToWeixinCircle();
            FloatConfig.reportEvent("invite_player_inner", "label", "weixin_circle");
        });
    }

    /**
     * A new helper on each tap picks up GameContext.gameParams as they are at that moment; the
     * cast requires the view to have been created with an Activity context.
     */
    private ShareHelper share() {
        return new ShareHelper((Activity) getContext(), GameContext.gameParams);
    }
}
