/*
 * Shows a tabbed download screen. onCreate fills a shared fragment list, hands it to a ViewPager
 * through an inner FragmentPagerAdapter, and links the pager to a sliding tab strip. The first two
 * tabs are resource lists told their kind through a "typeId" argument ("1" and "2"). A third,
 * game-download tab is added only when the online config switch equals 1.
 */
package com.duowan.mcbox.mconline.ui.mctoolresource;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.config.OnlineConfig;

import java.util.ArrayList;

/**
 * 为盒子下载地图
 */
public class ResourceDownloadActivity extends BaseActivity {

	/**
	 * Pages in tab order, read by the adapter for both items and count, so it holds two or three
	 * entries.
	 */
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_download);

		// Must run before setAdapter, because the adapter reads fragments for its page count.
		initFragments();

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ResourcePagerAdapter());

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);

		final Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
		TextView titleView = (TextView) findViewById(R.id.title);
		cancelBtn.setOnClickListener(this::onCancelClick);
		titleView.setText(R.string.resource_download);

	}

	void onCancelClick(View view) {
		finish();
	}

	private void initFragments() {
		fragments = new ArrayList<>();

		ResourceListFragment mapListFragment = new ResourceListFragment();

		Bundle bundle = new Bundle();
		bundle.putString("typeId", "1");
		mapListFragment.setArguments(bundle);

		ResourceListFragment skinListFragment = new ResourceListFragment();

		Bundle skinBundle = new Bundle();
		skinBundle.putString("typeId", "2");
		skinListFragment.setArguments(skinBundle);

		GameDownloadFragment gameDownloadFragment = new GameDownloadFragment();

		fragments.add(mapListFragment);
		fragments.add(skinListFragment);
		// Any other switch value leaves the game tab out, so the pager shows only two pages.
		if (OnlineConfig.getInstance().getGameDownloadSwitch() == 1) {
			fragments.add(gameDownloadFragment);
		}
	}

	private class ResourcePagerAdapter extends FragmentPagerAdapter {

		public ResourcePagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are fixed by position and must match the order in which initFragments adds
			// pages; position 2 is reached only when the game tab was added.
			if (0 == position) {
				return getString(R.string.map_download);
			} else if (1 == position) {
				return getString(R.string.skin_download);
			} else if (2 == position) {
				return getString(R.string.game_download);
			} else {
				return super.getPageTitle(position);
			}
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

}
