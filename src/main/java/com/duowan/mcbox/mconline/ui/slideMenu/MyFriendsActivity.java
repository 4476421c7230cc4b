/*
 * Shows the signed-in user's conversations and friends as two swipeable pages, or a login prompt
 * when no one is signed in. onCreate builds the title bar, the pager and the guide overlay. Each
 * onResume then picks the login tip or the content, refreshes the manage button and hands the
 * current friend list to ImShareSender. The manage button flips an edit mode and reports it to the
 * one registered OnEditModeListener. Both the on-screen back button and the hardware back key
 * leave edit mode first and only finish the activity when it is already off.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.im.UnreadMessageManager;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.mconline.core.manager.FriendManager;
import com.jakewharton.rxbinding.view.RxView;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.prefs.McboxKeyProvider;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyFriendsActivity extends BaseActivity
{
    /**
     * Only one listener is held, and setOnEditModeListener replaces it; while it is null, mode
     * changes reach no one.
     */
    private OnEditModeListener editModeListener;
    private ViewGroup loginTipLayout;
    private ViewGroup contentLayout;
    private ViewPager contentPager;
    private TextView manageButton;
    private View guideLayout;

    public synchronized void setOnEditModeListener(OnEditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    /**
     * Labels for the manage button: index 0 is shown while edit mode is off, index 1 while it is
     * on.
     */
    private int[] tabTitleIds;
    /**
     * Flipped only by toggleEditMode and exitEditOrFinish, and both also update the label and
     * notify the listener.
     */
    private boolean editMode;

    public MyFriendsActivity() {
        this.tabTitleIds = new int[] { R.string.manager_base, R.string.game_map_finish };
        this.editMode = false;
    }

    private void onLoginClick(final View view) {
        this.startActivity(new Intent(AppContext.getApplication(), LoginActivity.class));
    }

    private void configConversationList(final ConversationListFragment fragment) {
        final Uri parse = Uri.parse("rong://" + this.getApplicationInfo().packageName);
        fragment.setUri(parse.buildUpon()
                .appendPath("conversationlist").appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").appendQueryParameter(
                Conversation.ConversationType.GROUP.getName(), "true").appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(),
                "false").appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false").build());
    }

    /**
     * The Void parameter matches what RxView.clicks emits for each click; the method flips the
     * mode, swaps the label through tabTitleIds and then notifies the listener.
     */
    private void toggleEditMode(final Void void1) {
        this.editMode =  !this.editMode;
        this.manageButton.setText(this.editMode ? this.tabTitleIds[1] : this.tabTitleIds[0]);
        if (this.editModeListener != null) {
            this.editModeListener.onEditModeChanged(this.editMode);
        }
    }

    private void handleBack(final View view) {
        this.exitEditOrFinish();
    }

    final void onGuideOkClick(final View view) {
        this.hideGuide();
    }

    /**
     * The title bar must come before the content, because the content's page listener uses
     * manageButton; guideLayout is first read from refreshManageButton, which runs after onCreate.
     */
    private void initViews() {
        this.initTitleBar();
        this.initData();
        this.initContent();
        this.initGuide();
    }

    private void initGuide() {
        (this.guideLayout = this.findViewById(R.id.friend_manager_guide_layout)).setVisibility(View.GONE);
        this.guideLayout.setOnClickListener(null);
        this.findViewById(R.id.guide_ok).setOnClickListener(this::onGuideOkClick);
    }

    private void initTitleBar() {
        final TextView textView = (TextView)this.findViewById(R.id.slide_item_tv_title);
        this.findViewById(R.id.slide_item_back_btn).setOnClickListener(this::handleBack);
        this.manageButton = (TextView)this.findViewById(R.id.manager_friend_btn);
        // Stays hidden until refreshManageButton finds at least one friend.
        this.manageButton.setVisibility(View.GONE);
        // clicks on the manage button are throttled to one per 500 ms
        RxView.clicks(this.manageButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(this::toggleEditMode,
                throwable -> {
                });
    }

    /**
     * Pressing back in edit mode only turns the mode off: the listener is told false and the label
     * returns to index 0. Pressing back when the mode is already off closes the activity.
     */
    private void exitEditOrFinish() {
        if (this.editMode) {
            this.editMode =  !this.editMode;
            if (this.editModeListener != null) {
                this.editModeListener.onEditModeChanged(this.editMode);
            }
            this.manageButton.setText(this.editMode ? this.tabTitleIds[1] : this.tabTitleIds[0]);
        }
        else {
            this.finish();
        }
    }

    private void initData() {
    }

    /**
     * The login tip and the content both start hidden, and onResume reveals exactly one of them.
     * Page index 0 is the conversation list and index 1 is the friend list; onPageSelected and
     * selectDefaultPage rely on this order.
     */
    private void initContent() {
        this.loginTipLayout = (ViewGroup)this.findViewById(R.id.show_login_tip);
        this.findViewById(R.id.login_btn).setOnClickListener(this::onLoginClick);
        this.loginTipLayout.setVisibility(View.GONE);
        (this.contentLayout = (ViewGroup)this.findViewById(R.id.slide_item_my_friend_content)).setVisibility(View.GONE);
        final PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip)this.findViewById(R.id.slide_item_my_friend_content_tabs);
        this.contentPager = (ViewPager)this.findViewById(R.id.slide_item_my_friend_content_pagers);
        final ArrayList<PageInfo> list = new ArrayList<PageInfo>();
        final ConversationListFragment conversationList = new ConversationListFragment();
        this.configConversationList(conversationList);
        list.add(new PageInfo(this.getString(R.string.message_base), conversationList));
        list.add(new PageInfo(this.getString(R.string.friend_base), new FriendListFragment()));
        this.contentPager.setAdapter(new FriendPagerAdapter(list));
        // The page is chosen before the tab strip gets its listener, so this first selection does
        // not reach onPageSelected; onResume sets the button state instead.
        this.selectDefaultPage();
        tabStrip.setViewPager(this.contentPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int n) {
            }

            @Override
            public void onPageScrolled(final int n, final float n2, final int n3) {
            }

            @Override
            public void onPageSelected(final int n) {
                // On the conversations page the manage button is hidden. On the friends page it is
                // shown only if friends exist.
                if (n == 0) {
                    MyFriendsActivity.this.manageButton.setVisibility(View.GONE);
                }
                else if (n == 1) {
                    MyFriendsActivity.this.refreshManageButton();
                }
            }
        });
    }

    /**
     * A null or empty friend list leaves the visibility as it is, so this method only ever shows
     * the button and never hides it.
     */
    private void refreshManageButton() {
        final List<FriendInfo> friends = FriendManager.getInstance().getFriends();
        if (friends != null && friends.size() > 0) {
            this.manageButton.setVisibility(View.VISIBLE);
            this.showGuideIfNeeded();
        }
    }

    /**
     * Saving false to the preference stops showGuideIfNeeded from showing the overlay again on
     * later visits.
     */
    private void hideGuide() {
        this.guideLayout.setVisibility(View.GONE);
        McboxKeyProvider.setShowFriendGuide(false);
    }

    private void showGuideIfNeeded() {
        if (McboxKeyProvider.isShowFriendGuide()) {
            this.guideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If unread messages are flagged, the conversations page opens and the flag is cleared, so the
     * next opening goes to the friends page unless new messages arrive.
     */
    private void selectDefaultPage() {
        if (UnreadMessageManager.getInstance().isUnread()) {
            UnreadMessageManager.getInstance().setUnread(false);
            this.contentPager.setCurrentItem(0, true);
        }
        else {
            this.contentPager.setCurrentItem(1, true);
        }
    }

    /**
     * This method and showLoginTip each hide the other area, so the content and the login tip are
     * never both visible. The null checks cover calls made before initContent has run.
     */
    private void showContent() {
        if (this.contentLayout != null) {
            this.contentLayout.setVisibility(View.VISIBLE);
        }
        this.hideLoginTip();
    }

    private void showLoginTip() {
        if (this.loginTipLayout != null) {
            this.loginTipLayout.setVisibility(View.VISIBLE);
        }
        this.hideContent();
    }

    private void hideContent() {
        if (this.contentLayout != null) {
            this.contentLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoginTip() {
        if (this.loginTipLayout != null) {
            this.loginTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_my_friends);
        this.initViews();
    }

    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        boolean b;
        // 4 is KeyEvent.KEYCODE_BACK. Returning true consumes the key, so the default handling
        // does not also finish the activity while edit mode is being exited.
        if (n == 4) {
            this.exitEditOrFinish();
            b = true;
        }
        else {
            b = super.onKeyDown(n, keyEvent);
        }
        return b;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag on pause means the next opening defaults to the friends page.
        UnreadMessageManager.getInstance().setUnread(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login is checked again on every resume, so coming back from LoginActivity after signing
        // in switches the screen from the tip to the content.
        if (!AccountManager.getInstance().isLogin()) {
            this.showLoginTip();
        }
        else {
            this.showContent();
            this.refreshManageButton();
            ImShareSender.syncFriendData(FriendManager.getInstance().getFriends());
        }
    }

    /**
     * The argument is the new edit-mode value: true after entering edit mode, false after leaving
     * it.
     */
    public interface OnEditModeListener
    {
        void onEditModeChanged(boolean p0);
    }

    /**
     * Holds the tab title and the fragment for one pager page.
     */
    static class PageInfo
    {
        public String title;
        public Fragment fragment;

        public PageInfo() {
        }

        public PageInfo(final String title, final Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    /**
     * Serves a fixed list of pages: position i returns the fragment and title of the i-th
     * PageInfo.
     */
    class FriendPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
    {
        private final List<PageInfo> pages;

        public FriendPagerAdapter(final List<PageInfo> pages) {
            super(MyFriendsActivity.this.getSupportFragmentManager());
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null page list fails here with an IllegalArgumentException instead of reporting
            // zero pages.
            if (this.pages == null) {
                throw new IllegalArgumentException("adapter's data can not be null!");
            }
            return this.pages.size();
        }

        @Override
        public Fragment getItem(final int n) {
            return this.pages.get(n).fragment;
        }

        @Override
        public CharSequence getPageTitle(final int n) {
            return this.pages.get(n).title;
        }
    }
}
