/*
 * Hosts a two-tab notice screen, tribe notices and friend notices, in a ViewPager driven by a
 * PagerSlidingTabStrip. The friend tab's TabItem is kept in noticeItem so its title can carry a
 * pending count. onCreate seeds that count from the launching intent's rightSize extra, and
 * onResume then overwrites it with the count from AddFriendManager. Each title change calls
 * notifyDataSetChanged on the tab strip so it redraws the tab labels.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.a.a.d_2;
import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.TabPagerAdapter;
import com.duowan.mcbox.mconline.bean.TabItem;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.db.notice.AddFriendManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 领地通知主界面
 */
public class MixNoticeActivity extends BaseActivity {
    public PagerSlidingTabStrip tabStrip;
    /**
     * The same instance goes into the pager's item list in setupPager, so later title edits act on
     * the friend tab's item.
     */
    public TabItem noticeItem = new TabItem();

    /**
     * A positive count shows as "title(n)", e.g. 3 gives "friend_notices(3)"; zero or less shows
     * the plain title.
     */
    private void updateTitle(int size) {
        if (noticeItem == null)
            noticeItem = new TabItem();
        if (size > 0) {
            noticeItem.title = getString(R.string.friend_notices) + "(" + size + ")";
        } else {
            noticeItem.title = getString(R.string.friend_notices);
        }
        // tabStrip stays null until setupPager runs, so calls made before that only set the title.
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initViews() {
        initBackButton();
        // setupPager runs before readIntentCount so that tabStrip exists when the intent count is
        // applied.
        setupPager();
        readIntentCount();
    }

    private void readIntentCount() {
        int rightsize = getIntent().getIntExtra("rightSize", 0);
        d_2.e("rightSize===" + rightsize);
        updateTitle(rightsize);
    }

    private void setupPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        List<TabItem> items = new ArrayList<>();

        TribeNoticeFragment tribeFragment = new TribeNoticeFragment();
        items.add(new TabItem(getString(R.string.tribe_notices), tribeFragment));

        // The friend fragment is attached to the existing noticeItem rather than to a new TabItem,
        // so the title edits in updateTitle apply to this tab.
        noticeItem.fragment = new FriendNoticeFragment();
        items.add(noticeItem);

        PagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), items);
        pager.setAdapter(adapter);
        // A limit of 2 keeps the other tab's page alive; with only two tabs, neither page is
        // dropped when swiping.
        pager.setOffscreenPageLimit(2);

        d_2.e("friend item ===>");
        d_2.e(noticeItem);
        tabStrip.setViewPager(pager);
    }

    private void initBackButton() {
        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_notice);
        // Sets the plain title first; the count from the intent is applied afterwards in
        // initViews.
        noticeItem.title = getString(R.string.friend_notices);
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate each time the screen becomes visible, so the stored friend notice
        // count replaces the value taken from the intent.
        int count = AddFriendManager.getFriendNoticeCount();
        updateTitle(count);
    }

}
