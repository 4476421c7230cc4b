/*
 * A FrameLayout that shows pending friend requests from RequestRegistry in a list, or a tip text
 * when there are none. refreshList creates the adapter on its first call and afterwards only
 * notifies it. It then switches between the list and the tip based on the registry's entry count.
 * refreshEmptyTip sets the tip wording and size for visitors and signed-in users; visibility is
 * left to refreshList.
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
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.adapter.PlayerRequestAdapter;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.McboxServiceConnector;
import com.duowan.mcbox.mconlinefloat.controller.RequestRegistry;

public class FriendRequestLayer extends FrameLayout {
    private Context context = null;
    private View contentView = null;
    private ListView requestList = null;
    private TextView emptyTip = null;
    private PlayerRequestAdapter requestAdapter = null;

    public FriendRequestLayer(Context context) {
        super(context);
        // The context is stored before inflateLayout, because inflateLayout reads this field.
        this.context = context;

        inflateLayout();
    }

    public FriendRequestLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FriendRequestLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FriendRequestLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        inflateLayout();
    }

    private void inflateLayout() {
        // The layout is inflated without a parent; the match-parent params on addView make it fill
        // this layer.
        contentView = LayoutInflater.from(context).inflate(R.layout.friend_request_layer, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        findViews();
    }

    private void findViews() {
        requestList = (ListView) contentView.findViewById(R.id.request_list);
        emptyTip = (TextView) contentView.findViewById(R.id.no_friend_req_tip);
    }

    /**
     * 根据是否是游客设置提示文字
     */
    public void refreshEmptyTip() {
        try {
            // Visitors get a different message in a smaller size, 12 instead of 15, in the default
            // sp unit. If the check throws, the tip text is left unchanged.
            if (FloatConfig.isVisitor(true)) {
                emptyTip.setText(R.string.visitor_friend_tip);
                emptyTip.setTextSize(12);
            } else {
                emptyTip.setText(R.string.no_friend_req_tip);
                emptyTip.setTextSize(15);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新列表页
     */
    public void refreshList() {
        // Visitors return early, leaving the list and tip visibility as they were. If the visitor
        // check throws, the code carries on as for a signed-in user.
        try {
            //判断是否是游客
            if (FloatConfig.isVisitor(true)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (requestAdapter == null) {
            // The adapter is built once with the registry entries and the service binder. Later
            // calls keep that binder and only call notifyDataSetChanged.
            requestAdapter = new PlayerRequestAdapter(context, RequestRegistry.getInstance().getEntries(), McboxServiceConnector.getBinder());
            requestList.setAdapter(requestAdapter);
        } else {
            requestAdapter.notifyDataSetChanged();
        }

        // Emptiness is read from the registry, not from the adapter. With zero entries the list is
        // hidden and the tip shown; otherwise it is the other way round.
        if (RequestRegistry.getInstance().getEntries().size() == 0) {
            emptyTip.setVisibility(View.VISIBLE);
            requestList.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.GONE);
            requestList.setVisibility(View.VISIBLE);
        }
    }
}
