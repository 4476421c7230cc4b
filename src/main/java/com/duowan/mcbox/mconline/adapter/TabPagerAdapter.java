/*
 * Serves each tab's fragment and title straight from the TabItem list; getFragmentAt is getItem
 * under another name.
 */
package com.duowan.mcbox.mconline.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.duowan.mcbox.mconline.bean.TabItem;

import java.util.List;

/**
 * The pages of a tabbed screen: one fragment per tab, titled by its item; a title changed on an
 * item shows once the tab strip is refreshed.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<TabItem> items;

    public TabPagerAdapter(FragmentManager fm, List<TabItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment instance the item holds, not a new one. FragmentPagerAdapter calls
        // this only when that page's fragment is not already in the manager.
        return items.get(position).fragment;
    }

    public Fragment getFragmentAt(int position) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }
}
