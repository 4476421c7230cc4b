/*
 * Shows the user's top-up records in two swipeable tabs, with buttons to go back or to open the
 * top-up screen. Both tabs use the same PayRecordFragment and differ only in the "type" argument
 * each receives. initFragments fills the list before the pager adapter is attached, because the
 * adapter reads its pages and count straight from that list. The tab shown first comes from the
 * "page" extra.
 */
package com.duowan.mcbox.zaltalix.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Holds the two record pages in the same order as the tab titles, so index 0 is the completed list
 * and index 1 the unfinished one.
 */
public class ChargeHistoryListActivity extends BaseActivity {
    private ArrayList<Fragment> fragments;
    private Button cancelButton;
    private TextView titleView;
    private Button chargeButton;
    /**
     * Index of the tab to open on start, read from the "page" extra, which defaults to 0
     * (completed); PayResultActivity passes 1 to land on the unfinished tab.
     */
    private int initialPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_history_list);
        initialPage = getIntent().getIntExtra("page", 0);
        initViews();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleView = (TextView) findViewById(R.id.title);
        chargeButton = (Button) findViewById(R.id.btn);

        cancelButton.setOnClickListener(this::onBackClick);
        titleView.setText("充值记录");
        chargeButton.setText("我要充值");
        chargeButton.setOnClickListener(this::onChargeClick);

        // Must run before the adapter is set, since getCount and getItem read the fragments list.
        initFragments();

        ViewPager vp = (ViewPager) findViewById(R.id.pager);
        vp.setAdapter(new HistoryPagerAdapter());

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(vp);
        // Selects the starting tab only after the strip is bound to the pager, so the strip's
        // indicator follows the selected page.
        vp.setCurrentItem(initialPage);
    }

    void onBackClick(View view) {
        finish();
    }

    void onChargeClick(View v) {
        startActivity(new Intent(this, ChargeActivity.class));
    }

    /**
     * Serves the prebuilt fragments from the activity's list and keeps titles in step with their
     * indices.
     */
    private class HistoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public HistoryPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (0 == position) {
                return "已完成";
            } else if (1 == position) {
                return "未完成";
            }
            // Any index past the two known tabs falls back to the superclass title.
            return super.getPageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Builds one fragment per record kind, each with a fresh Bundle so their arguments stay
     * separate.
     */
    private void initFragments() {
        fragments = new ArrayList<>();

        PayRecordFragment completedFragment = new PayRecordFragment();
        Bundle arg = new Bundle();
        arg.putString("type", "pay");
        completedFragment.setArguments(arg);

        PayRecordFragment unfinishedFragment = new PayRecordFragment();
        arg = new Bundle();
        arg.putString("type", "unfinish");
        unfinishedFragment.setArguments(arg);

        fragments.add(completedFragment);
        fragments.add(unfinishedFragment);
    }
}
