/*
 * Builds a vertical accordion of three tab headers (server online, re-login and more services),
 * where at most one header is open at a time and its detail view sits directly below it. Clicking
 * a header flips that tab's checked flag and clears the other two. The matching show method then
 * rebuilds the child list from scratch with removeAllViews and addView, restyles the headers and
 * records the open tab in tabMode. The more-services detail also holds a join-tribe button whose
 * request runs on the io scheduler and reports back on the main thread.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer.serverfloat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;

/**
 * 转换布局,结合了head和slight在一起
 */

public class CombLayout extends LinearLayout {
    /**
     * Kept from init so the show methods can look up the selected and unselected text colours.
     */
    private Context context = null;

    /**
     * The three headers are inflated from the same item_head layout; the three detail views each
     * come from their own slight layout and are attached only while their tab is open.
     */
    private View serverTab, reLoginTab, moreServiceTab,
            serverInfoView, selfNameView, bindTribeView;

    private CheckBox serverCheckBox, reLoginCheckBox, moreServiceCheckBox;

    /**
     * After init only serverChecked is true, and every toggle clears the other two flags, so at
     * most one of these three is true at any time.
     */
    private boolean serverChecked;//服务器在线是否勾选
    private boolean reLoginChecked;//重新上线是否勾选
    private boolean moreServiceChecked;//更多服务是否勾选

    private int tabMode = 0;//当前三个勾选模式中0->none,1->serverTab,2->reLoginTab,3->moreServiceTab

    private TextView reLoginTipText = null;
    private TextView serverTipText = null;
    private TextView moreServiceText = null;

    private TextView serverDescriptionText, selfNameText, qqGroupText;

    private Button bindTribeButton;
    private View bindServerRect;
    /**
     * Set only by setTribeInfo with a positive id and sent by buildJoinTribeObservable; it stays 0
     * if no positive id was given.
     */
    private long tribeId;
    private String tribeName;

    public CombLayout(Context context) {
        super(context);
        init(context);
    }

    public CombLayout(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public CombLayout(Context context, AttributeSet set, int i) {
        super(context, set, i);
        init(context);
    }

    private void init(Context mContext) {
        context = mContext;
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false so the show methods can add and re-add each view in the
        // order they choose.
        serverTab = inflater.inflate(R.layout.item_head, this, false);
        serverCheckBox = (CheckBox) serverTab.findViewById(R.id.head_cb);
        serverTipText = (TextView) serverTab.findViewById(R.id.head_tv);
        serverTipText.setText(R.string.server_online_tip);

        reLoginTab = inflater.inflate(R.layout.item_head, this, false);
        reLoginCheckBox = (CheckBox) reLoginTab.findViewById(R.id.head_cb);
        reLoginTipText = (TextView) reLoginTab.findViewById(R.id.head_tv);
        reLoginTipText.setText(R.string.re_login_tip);

        moreServiceTab = inflater.inflate(R.layout.item_head, this, false);
        moreServiceCheckBox = (CheckBox) moreServiceTab.findViewById(R.id.head_cb);
        moreServiceText = (TextView) moreServiceTab.findViewById(R.id.head_tv);
        moreServiceText.setText(R.string.more_service);


        serverInfoView = inflater.inflate(R.layout.item_slight1, this, false);
        serverDescriptionText = (TextView) serverInfoView.findViewById(R.id.slight1_tv);

        selfNameView = inflater.inflate(R.layout.item_slight2, this, false);
        selfNameText = (TextView) selfNameView.findViewById(R.id.slight2_name_tv);

        bindTribeView = inflater.inflate(R.layout.item_slight3, this, false);
        qqGroupText = (TextView) bindTribeView.findViewById(R.id.slight3_qq_tv);
        bindTribeButton = (Button) bindTribeView.findViewById(R.id.server_bind_tribe_name_btn);
        bindServerRect = bindTribeView.findViewById(R.id.server_bind_server_rect);
        // A method reference is used so the click runs joinTribe with disableBindButton as its
        // success callback.
        bindTribeButton.setOnClickListener(this::onJoinButtonClick);

        // Headers get a fixed 41dp height. These params objects are created once here and captured
        // by the three click lambdas, so every rebuild reuses the same instances.
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(mContext, 41)
        );
        headParams.gravity = Gravity.CENTER;

        // Weight 1 lets the open detail view take the height left over after the three 41dp
        // headers.
        LinearLayout.LayoutParams slightParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1
        );
        slightParams.gravity = Gravity.CENTER;
        serverTab.setOnClickListener(v -> onServerTabClick(headParams, slightParams, v));
        reLoginTab.setOnClickListener(v -> onReLoginTabClick(headParams, slightParams, v));
        moreServiceTab.setOnClickListener(v -> onMoreServiceTabClick(headParams, slightParams, v));
        // Must run before showServerTab, because syncCheckBoxes copies the flags onto the boxes;
        // the panel therefore starts with the server tab open and its box checked.
        initServerChecked();//初始化服务器在线勾选
        showServerTab(headParams, slightParams);
    }

    void onJoinButtonClick(View v) {
        // The callback runs only on a 200 reply, which disables the button so no second request
        // can be sent from it.
        joinTribe(this::disableBindButton);
    }

    void disableBindButton() {
        bindTribeButton.setEnabled(false);
    }

    /**
     * Example: with the server tab open, a click flips serverChecked to false and the panel
     * collapses; a second click flips it back to true and reopens the tab.
     */
    void onServerTabClick(LinearLayout.LayoutParams headParams, LinearLayout.LayoutParams slightParams, View v) {
        if (toggleServer(serverCheckBox)) {
            showServerTab(headParams, slightParams);
        } else {
            showCollapsed(headParams);
        }
    }

    /**
     * Example: with the server tab open, a click here sets reLoginChecked true and serverChecked
     * false, so the re-login tab opens and the server box is unchecked by syncCheckBoxes.
     */
    void onReLoginTabClick(LayoutParams headParams, LayoutParams slightParams, View v) {
        if (toggleReLogin(reLoginCheckBox)) {
            showReLoginTab(headParams, slightParams);
        } else {
            showCollapsed(headParams);
        }
    }

    void onMoreServiceTabClick(LayoutParams headParams, LayoutParams slightParams, View v) {
        if (toggleMoreService(moreServiceCheckBox)) {
            showMoreServiceTab(headParams, slightParams);
        } else {
            showCollapsed(headParams);
        }
    }

    /**
     * The overloads take either literal text or a string resource id.
     */
    public void setServerDescription(CharSequence desc) {
        serverDescriptionText.setText(desc);
    }

    public void setServerDescription(int res) {
        serverDescriptionText.setText(res);
    }

    public void setSelfName(CharSequence desc) {
        selfNameText.setText(desc);
    }


    public void setSelfNameClickListener(OnClickListener onClickListener) {
        selfNameText.setOnClickListener(onClickListener);
    }

    public void setSelfName(int res) {
        selfNameText.setText(res);
    }

    public void setQQGroup(CharSequence desc) {
        qqGroupText.setText(desc);
    }

    public void setQQGroup(int res) {
        qqGroupText.setText(res);
    }


    private void initServerChecked() {
        this.serverChecked = true;
    }

    /**
     * Returns the new state of this tab, which decides between opening the tab and collapsing.
     * Only the passed box is updated here; the other boxes are updated by syncCheckBoxes in the
     * show methods.
     */
    private boolean toggleServer(CheckBox cb) {
        this.serverChecked = !this.serverChecked;
        this.reLoginChecked = false;
        this.moreServiceChecked = false;
        cb.setChecked(this.serverChecked);
        return this.serverChecked;
    }

    private boolean toggleReLogin(CheckBox cb) {
        this.reLoginChecked = !this.reLoginChecked;
        this.serverChecked = false;
        this.moreServiceChecked = false;
        cb.setChecked(this.reLoginChecked);
        return this.reLoginChecked;
    }

    private boolean toggleMoreService(CheckBox cb) {
        this.moreServiceChecked = !this.moreServiceChecked;
        this.serverChecked = false;
        this.reLoginChecked = false;
        cb.setChecked(this.moreServiceChecked);
        return this.moreServiceChecked;
    }

    /**
     * The detail view is inserted right after its own header, giving the order server, server
     * info, re-login, more services.
     */
    private void showServerTab(LinearLayout.LayoutParams headParams, LinearLayout.LayoutParams slightParams) {
        removeAllViews();
        addView(serverTab, headParams);
        addView(serverInfoView, slightParams);
        addView(reLoginTab, headParams);
        addView(moreServiceTab, headParams);
        // Makes all three boxes match the flags, so a tab that was open before shows as unchecked.
        syncCheckBoxes();
        tabMode = 1;
        serverTab.setBackgroundResource(R.drawable.server_tab_checked);
        reLoginTab.setBackgroundResource(R.drawable.server_tab_unchecked);
        moreServiceTab.setBackgroundResource(R.drawable.server_tab_unchecked);

        serverTipText.setTextColor(context.getResources().getColor(R.color.check_select));
        reLoginTipText.setTextColor(context.getResources().getColor(R.color.check_un_select));
        moreServiceText.setTextColor(context.getResources().getColor(R.color.check_un_select));
    }

    private void syncCheckBoxes() {
        serverCheckBox.setChecked(this.serverChecked);
        reLoginCheckBox.setChecked(this.reLoginChecked);
        moreServiceCheckBox.setChecked(this.moreServiceChecked);
    }

    /**
     * The order here is server, re-login, self name, more services, so the self-name detail
     * appears under its header.
     */
    private void showReLoginTab(LinearLayout.LayoutParams headParams, LinearLayout.LayoutParams slightParams) {
        removeAllViews();
        addView(serverTab, headParams);
        addView(reLoginTab, headParams);
        addView(selfNameView, slightParams);
        addView(moreServiceTab, headParams);
        syncCheckBoxes();
        tabMode = 2;
        reLoginTab.setBackgroundResource(R.drawable.server_tab_checked);
        serverTab.setBackgroundResource(R.drawable.server_tab_unchecked);
        moreServiceTab.setBackgroundResource(R.drawable.server_tab_unchecked);

        serverTipText.setTextColor(context.getResources().getColor(R.color.check_un_select));
        reLoginTipText.setTextColor(context.getResources().getColor(R.color.check_select));
        moreServiceText.setTextColor(context.getResources().getColor(R.color.check_un_select));
    }

    /**
     * The tribe-binding detail is added last, under the more-services header.
     */
    private void showMoreServiceTab(LinearLayout.LayoutParams headParams, LinearLayout.LayoutParams slightParams) {
        removeAllViews();
        addView(serverTab, headParams);
        addView(reLoginTab, headParams);
        addView(moreServiceTab, headParams);
        addView(bindTribeView, slightParams);
        syncCheckBoxes();
        tabMode = 3;
        moreServiceTab.setBackgroundResource(R.drawable.server_tab_checked);
        serverTab.setBackgroundResource(R.drawable.server_tab_unchecked);
        reLoginTab.setBackgroundResource(R.drawable.server_tab_unchecked);

        serverTipText.setTextColor(context.getResources().getColor(R.color.check_un_select));
        reLoginTipText.setTextColor(context.getResources().getColor(R.color.check_un_select));
        moreServiceText.setTextColor(context.getResources().getColor(R.color.check_select));
    }

    /**
     * Shows only the three headers, with no detail view and every header in its unchecked
     * background.
     */
    private void showCollapsed(LinearLayout.LayoutParams headParams) {
        removeAllViews();
        addView(serverTab, headParams);
        addView(reLoginTab, headParams);
        addView(moreServiceTab, headParams);
        tabMode = 0;
        serverTab.setBackgroundResource(R.drawable.server_tab_unchecked);
        reLoginTab.setBackgroundResource(R.drawable.server_tab_unchecked);
        moreServiceTab.setBackgroundResource(R.drawable.server_tab_unchecked);
    }

    void joinTribe(rx.functions.Action0 callback) {
        // defer builds the request at subscription time, and subscribeOn(io) makes that
        // subscription, and so the remote call, happen on an io thread. The result is handled on
        // the main thread, and errors are only printed.
        rx.Observable.defer(this::buildJoinTribeObservable)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rsp -> onJoinTribeResult(callback, (BaseRsp) rsp),
                        throwable -> ((Throwable) throwable).printStackTrace());
    }

    rx.Observable buildJoinTribeObservable() {
        return rx.Observable.just(FloatConfig.getApiService().applyJoinTribeRemote(tribeId));
    }

    /**
     * A null reply shows the failure toast, 500 shows the server's desc, and 200 shows the success
     * toast and runs the callback if one was given. Any other code shows nothing.
     */
    private static void onJoinTribeResult(rx.functions.Action0 callback, BaseRsp rsp) {
        if (rsp == null) {
            ToastUtils.show("加入部落申请发送失败");
        } else if (rsp.code == 500) {
            ToastUtils.show(rsp.desc);
        } else if (rsp.code == 200) {
            ToastUtils.show("加入部落申请发送成功");
            if (callback != null) {
                callback.call();
            }
        }
    }

    /**
     * Example: setTribeInfo(12, name) stores 12 and labels the button with the name, while
     * setTribeInfo(0, name) hides the whole bind area and leaves tribeId unchanged.
     */
    public void setTribeInfo(int tribeId, String tribeName) {
        if (tribeId > 0) {
            this.tribeId = tribeId;
            this.tribeName = tribeName;
            bindTribeButton.setText(tribeName);
        } else {
            bindServerRect.setVisibility(GONE);
        }
    }
}
