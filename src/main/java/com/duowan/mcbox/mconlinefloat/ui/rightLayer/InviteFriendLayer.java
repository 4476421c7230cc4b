/*
 * A FrameLayout that wraps an InviteView and a tip text. refreshTip hides the invite view and
 * shows the tip for visitors, and does the reverse for signed-in users. getOnlineFriendList makes
 * the layer visible and reloads online friends only while the friends section is open.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;

public class InviteFriendLayer extends FrameLayout {
    private Context context = null;
    private View contentView = null;
    private InviteView inviteView = null;
    private TextView tipText = null;

    public InviteFriendLayer(Context context) {
        super(context);
        // The context is stored before inflateLayout, because the inflater is built from this
        // field.
        this.context = context;

        inflateLayout();
    }

    public InviteFriendLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InviteFriendLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InviteFriendLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        inflateLayout();
    }

    private void inflateLayout() {
        contentView = LayoutInflater.from(context).inflate(R.layout.invite_friend_layout, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        findViews();
    }

    private void findViews() {
        inviteView = (InviteView) contentView.findViewById(R.id.main_view);
        tipText = (TextView) contentView.findViewById(R.id.tip_text_tv);
    }

    public void getOnlineFriendList() {
        setVisibility(View.VISIBLE);

        // In InviteView, index 1 means the online-friends page is open. Only then are the friends
        // reloaded and the count in the title updated; other sections are left alone.
        if (inviteView.getCurIndex() == 1 && inviteView.getFriendView() != null) {
            inviteView.getFriendView().getFriend();
            inviteView.refreshFriendTitle();
        }
    }

    /**
     * 根据是否是游客切换邀请视图和提示文字
     */
    public void refreshTip() {
        try {
            // If the visitor check throws, the visibility and text of both views stay as they
            // were.
            if (FloatConfig.isVisitor(true)) {
                inviteView.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.visitor_friend_tip);
                tipText.setTextSize(12);
            } else {
                inviteView.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
                tipText.setText(R.string.no_online_friend_tip);
                tipText.setTextSize(15);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
