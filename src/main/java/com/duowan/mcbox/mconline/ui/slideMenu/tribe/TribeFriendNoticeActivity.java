package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TabPagerAdapter;
import com.duowan.mcbox.mconline.bean.TabItem;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.db.notice.AddFriendManager;
import com.duowan.mconline.core.db.notice.TribeNoticeManager;
import com.duowan.mconline.core.event.NoticeEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Two tabs, tribe notices at position 0 and friend notices at 1; the unread count on the tab whose
 * page is showing is cleared.
 */
public class TribeFriendNoticeActivity extends BaseActivity {

    public PagerSlidingTabStrip tabStrip;

    private TabItem friendTab;
    private int unreadCount = 0;
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_friend_notice);
        EventBusHelper.register(this);
        setupViews();
    }

    private TabItem getFriendTab() {
        // The unread count is read once here; later friend events add to this cached value.
        unreadCount = AddFriendManager.getUnreadCount();
        friendTab = new TabItem();
        friendTab.title = unreadCount > 0 ? (getString(R.string.friend_notices) + "(" + unreadCount + ")") : getString(R.string.friend_notices);
        friendTab.fragment = new FriendNoticeFragment();
        return friendTab;
    }

    private TabItem getTribeTab() {
        TabItem item = new TabItem(getString(R.string.tribe_notices), new TribeNoticeFragment());
        return item;
    }

    private void setupViews() {
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        List<TabItem> tabs = new ArrayList<>();
        // The order matters: currentPage 0 must be the tribe tab and 1 the friend tab.
        tabs.add(getTribeTab());
        tabs.add(getFriendTab());

        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabs));
        // Keeps both fragments alive, so switching tabs does not rebuild them.
        pager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (position == 0) {
                    com.c.a.d_2.b("====> [notice] select tribe notice fragment.");
                    onTribeTabSelected();
                } else {
                    com.c.a.d_2.b("====> [notice] select friend notice fragment.");
                    onFriendTabSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setCurrentItem(0);
        // Page 0 shows first, and onPageSelected may not fire for the starting page, so tribe
        // unread is cleared here.
        TribeNoticeManager.getInstance().clearUnread().close();
    }

    void onBackClick(View view) {
        this.finish();
    }

    /**
     * The currentPage check stops clearing when the tribe tab is not the page on screen.
     */
    private void onTribeTabSelected() {
        if (currentPage == 0) {
            TribeNoticeManager.getInstance().clearUnread().close();
        }
    }

    private void onFriendTabSelected() {
        if (currentPage == 1) {
            AddFriendManager.getInstance().clearUnread().close();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoticeEvents.FriendNotice friendEvent) {
        // Type 1 adds one to the friend count and redraws the tab titles.
        if (friendEvent.type == 1) {
            unreadCount += 1;
            if (friendTab != null) {
                friendTab.title = getString(R.string.friend_notices) + "(" + unreadCount + ")";
            }
            tabStrip.notifyDataSetChanged();
            // Clears friend unread only while currentPage is 0; onFriendTabSelected then checks
            // for page 1, so this call clears nothing.
            if (currentPage == 0) {
                onFriendTabSelected();
            }
        } else if (friendEvent.type == 0) {
            onTribeTabSelected();
        }
    }
}
