/*
 * Hosts a four-tab pager (messages, friends, tribes, discovery) and ties it to a header button
 * that toggles a friend edit mode, a friend-management guide shown until it is dismissed, a queue
 * of system announcements, and click routing for the chat conversation list. onCreate registers
 * the conversation listener, reads the intent extras and then builds the views. choseTabPosition
 * is shared by the pager listener and onResume, so coming back to the screen reselects the last
 * tab. Both the hardware back key and the header back button leave edit mode first and close the
 * screen only on a second press.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.c.a.d_2;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TabPagerAdapter;
import com.duowan.mcbox.mconline.base.TabFragment;
import com.duowan.mcbox.mconline.bean.TabItem;
import com.duowan.mcbox.mconline.ui.dialog.AnnouncementDialog;
import com.duowan.mcbox.mconline.ui.im.MyTribeChatActivity;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.SysAnnouncementInfo;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.prefs.McboxKeyProvider;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import com.jakewharton.rxbinding.view.RxView;

public class MyGameHubActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Tab to select on resume: starts from the intent extra (default 0) and is updated on each
     * page selection; chooseTab ignores values outside 0..count-1.
     */
    private int choseTabPosition;
    private TextView friendManageTv;
    private View friendGuideLayout;
    /**
     * Labels the manage button alternates between: index 0 outside edit mode, index 1 while
     * editing.
     */
    private int[] tabTitles = {R.string.manager_base, R.string.game_map_finish};

    private boolean editMode = false;
    /**
     * Announcement ids already displayed, held as strings; loaded from preferences and saved back
     * after each new dialog, so an announcement appears once across launches.
     */
    private Set<String> shownAnnouncementIds = null;
    /**
     * Null when the intent lacks the extra, in which case showAnnouncement does nothing.
     */
    private ArrayList<SysAnnouncementInfo> sysAnnouncements = null;

    /**
     * Receives the edit flag whenever onManageClicked or handleBack changes it.
     */
    public interface EditModeListener {
        void setEditMode(boolean edit);
    }

    private EditModeListener editModeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tribe);
        registerConversationListener();

        // Must run before initViews, because showAnnouncement reads the list and the id set filled
        // here.
        readIntentExtras();
        initViews();
    }

    private void initViews() {
        initHeader();
        initFriendGuide();
        initViewPager();

        showAnnouncement(5);
    }

    /**
     * 展示系统公告，游戏主页=>5
     */
    private void showAnnouncement(int pageIndex) {
        // Shows at most one dialog per call; dismissing it calls back in, so the page's pending
        // announcements appear one after another. With ids 7 and 9 for page 5 and none seen: the
        // first call shows 7, the dismiss call skips 7 and shows 9, and the third call returns.
        if (sysAnnouncements == null)
            return;

        for (SysAnnouncementInfo announcementInfo : sysAnnouncements) {
            if (announcementInfo.getPageIndex() != pageIndex)
                continue;

            // Ids are compared as strings because the saved set holds strings.
            if (shownAnnouncementIds.contains(announcementInfo.getId()+""))
                continue;

            shownAnnouncementIds.add(announcementInfo.getId()+"");
            AnnouncementDialog _dialog = new AnnouncementDialog(this);
            _dialog.setAnnouncement(announcementInfo).setOnDismissListener(dialog -> onAnnouncementDismissed(pageIndex, dialog));
            _dialog.show();
            // Saved as soon as the dialog opens, so the announcement counts as seen even if it is
            // never dismissed.
            McboxKeyProvider.saveShownAnnouncementIds(shownAnnouncementIds);
            break;
        }
    }

    // 系统公告dialog关闭后，继续弹出下一个系统公告
    void onAnnouncementDismissed(int pageIndex, DialogInterface dialog) {
        showAnnouncement(pageIndex);
    }

    /**
     * 读取intent中的参数
     */
    private void readIntentExtras() {
        this.choseTabPosition = getIntent().getIntExtra("choseTabPosition", 0);
        this.sysAnnouncements = getIntent().getParcelableArrayListExtra("getSysAnnouncementInfoList");
        this.shownAnnouncementIds = McboxKeyProvider.getShownAnnouncementIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manage button and the friend sync apply only to a logged-in user.
        if (AccountManager.getInstance().isLoggedIn()) {
            updateFriendManageVisibility();
            ImShareSender.syncFriendData(FriendManager.getInstance().getFriends());
        }

        chooseTab();
    }

    private void chooseTab() {

        if (choseTabPosition >= 0 && choseTabPosition < viewPager.getAdapter().getCount()) {
            d_2.b("====> [tab] chooseTab tab index: %d  current: %d", choseTabPosition, viewPager.getCurrentItem());
            // Setting the item that is already current does not fire onPageSelected, so the
            // fragment is told directly here; otherwise the page listener tells it.
            if (viewPager.getCurrentItem() == choseTabPosition) {
                ((TabFragment) ((TabPagerAdapter) viewPager.getAdapter()).getFragmentAt(choseTabPosition)).onTabSelected();
            }

            viewPager.setCurrentItem(choseTabPosition);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initHeader() {
        findViewById(R.id.back_btn)
                .setOnClickListener(view -> onBackClicked(view));

        friendManageTv = (TextView) findViewById(R.id.manager_friend_tv);
        // Stays hidden until updateFriendManageVisibility finds friends on the friend tab.
        friendManageTv.setVisibility(View.GONE);

        // Only the first tap in each 500 ms window toggles, so a quick double tap does not flip
        // edit mode twice.
        RxView.clicks(friendManageTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> onManageClicked(aVoid), throwable -> throwable.printStackTrace());
    }

    void onBackClicked(View view) {
        handleBack();
    }

    /**
     * 好友管理
     */
    void onManageClicked(Void aVoid) {
        editMode = !editMode;
        friendManageTv.setText(editMode ? tabTitles[1] : tabTitles[0]);
        if (editModeListener != null) {
            editModeListener.setEditMode(editMode);
        }

        // With no friends left, the button is hidden right after the toggle.
        if (FriendManager.getInstance().getFriendList().size() == 0) {
            friendManageTv.setVisibility(View.GONE);
        }
    }


    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        final List<TabItem> tabItems = new ArrayList<>();
        tabItems.add(new TabItem(getString(R.string.message_base), new MessageFragment()));
        tabItems.add(new TabItem(getString(R.string.friend_base), new FriendFragment()));
        tabItems.add(new TabItem(getString(R.string.tribe_text), new TribeFragment()));
        tabItems.add(new TabItem(getString(R.string.discovery_text), new DiscoveryFragment()));
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabItems);
        viewPager.setAdapter(pagerAdapter);
        // With four tabs, a limit of 3 keeps every page's fragment created from any position, so
        // the fragments in tabItems stay live.
        viewPager.setOffscreenPageLimit(3);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    updateFriendManageVisibility();
                }

                // Remembered so onResume reselects this tab.
                choseTabPosition = arg0;
                TabItem ti = tabItems.get(arg0);
                ((TabFragment) ti.fragment).onTabSelected();
            }

        });
    }

    private void initFriendGuide() {
        friendGuideLayout = findViewById(R.id.friend_manager_guide_layout);
        friendGuideLayout.setVisibility(View.GONE);
        // Setting a listener, even null, makes the overlay clickable, so taps on it do not reach
        // the views beneath.
        friendGuideLayout.setOnClickListener(null);

        findViewById(R.id.guide_ok).setOnClickListener(view -> onGuideOkClicked(view));
    }

    void onGuideOkClicked(View view) {
        hideFriendGuide();
    }

    // 好友管理按钮显示与否
    private void updateFriendManageVisibility() {
        // The button shows only on the friend tab (index 1) with at least one friend; on that tab
        // with no friends its visibility is left as it was.
        if (viewPager.getCurrentItem() == 1) {
            List<FriendInfo> friendInfoList = FriendManager.getInstance().getFriends();
            if (friendInfoList != null && friendInfoList.size() > 0) {
                friendManageTv.setVisibility(View.VISIBLE);
                showFriendGuide();
            }
        } else {
            friendManageTv.setVisibility(View.GONE);
        }
    }

    private void handleBack() {
        // While editing, back leaves edit mode and restores the label instead of closing.
        if (editMode) {
            editMode = false;
            if (editModeListener != null) {
                editModeListener.setEditMode(editMode);
            }
            friendManageTv.setText(editMode ? tabTitles[1] : tabTitles[0]);
        } else {
            finish();
        }
    }

    private void hideFriendGuide() {
        friendGuideLayout.setVisibility(View.GONE);
        // Clearing the preference stops showFriendGuide from displaying the guide again.
        McboxKeyProvider.setShowFriendGuide(false);
    }

    private void showFriendGuide() {
        if (McboxKeyProvider.isShowFriendGuide())
            friendGuideLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 注册聊天消息列表的事件，主要是点击跳转到群聊窗口
     */
    private void registerConversationListener() {
        ImShareSender.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType,
                                                       String s) {
                d_2.b("====> [rong] click onConversationPortraitClick");
                // Returning true marks a group click as handled here; other conversation types
                // return false and keep the library's default handling.
                if (conversationType == Conversation.ConversationType.GROUP) {
                    Intent conversationIntent = new Intent(context, MyTribeChatActivity.class);
                    conversationIntent.putExtra("tribeId", s);
                    // CLEAR_TOP reuses an existing chat screen in the task and removes the
                    // activities above it, instead of stacking another copy.
                    conversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(conversationIntent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                                           String s) {
                d_2.b("====> [rong] click onConversationPortraitLongClick");
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                d_2.b("====> [rong] click onConversationLongClick");
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                d_2.b("====> [rong] click conversation");
                // Same routing as the portrait click, taking the tribe id from the conversation's
                // target id.
                if (uiConversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    Intent conversationIntent = new Intent(context, MyTribeChatActivity.class);
                    conversationIntent.putExtra("tribeId", uiConversation.getConversationTargetId());
                    conversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(conversationIntent);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes through handleBack and is consumed, so the default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
