/*
 * Shows a three-page swipe guide whose last page has a button that opens MainActivity with the
 * goToTribe extra set to 1 and then closes the guide. onCreate inflates the three page layouts
 * into pageViews, and the anonymous PagerAdapter serves them by index, adding and removing the
 * same view instances as the pager asks. A page-change listener swaps the background of pointIcon
 * to one of three drawables to mark the current page. The back key is swallowed, so the user
 * leaves only through the enter button.
 */
package com.duowan.mcbox.mconline.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.mconline.R;

import java.util.ArrayList;
import java.util.List;

public class TribeGuideActivity extends BaseActivity {

	/**
	 * Holds the three inflated pages in swipe order; the adapter's count and item lookups read it,
	 * so it is filled before setAdapter is called.
	 */
	private List<View> pageViews;
	private ImageView pointIcon = null;

	/**
	 * Calling finish() after startActivity takes the guide off the back stack, so backing out of
	 * MainActivity does not return here.
	 */
	private void openTribe(View v) {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("goToTribe", 1);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tribe_guid);
		pointIcon = (ImageView)findViewById(R.id.point_icon);
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater factory = getLayoutInflater();
		// Inflated with a null parent because the adapter attaches each page to the pager
		// container itself in instantiateItem.
		View layer1 = factory.inflate(R.layout.tribe_guide_layer1, null);
		View layer2 = factory.inflate(R.layout.tribe_guide_layer2, null);
		View layer3 = factory.inflate(R.layout.tribe_guide_layer3, null);
		Button enterBtn = (Button) layer3.findViewById(R.id.enter_btn);
		pageViews = new ArrayList<View>();
		pageViews.add(layer1);
		pageViews.add(layer2);
		pageViews.add(layer3);
		enterBtn.setOnClickListener(this::openTribe);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Positions outside 0 to 2 leave the indicator unchanged; with three pages none
				// occur.
				switch (pos) {
				case 0:
					pointIcon.setBackgroundResource(R.drawable.page1);
					break;
				case 1:
					pointIcon.setBackgroundResource(R.drawable.page2);
					break;
				case 2:
					pointIcon.setBackgroundResource(R.drawable.page3);
					break;

				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
		vp.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View v, Object key) {
				return v == key;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a single reused instance, so destroyItem must remove it from the
				// container before the pager can add it again here.
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}
		});

	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, which keeps the guide open until the enter
		// button is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
