/*
 * A two-page swipe guide shown in a ViewPager. Both pages are inflated once in onCreate and held
 * in a list; the adapter attaches and detaches those same views as the user swipes. The close
 * button on the last page finishes the activity, and onKeyDown swallows every key.
 */
package com.duowan.mcbox.mconline.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mcbox.mconline.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeGuideActivity extends AppCompatActivity {

    private ViewPager guidePager;
    private List<View> guidePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_guide);
        // The guide's pages; the last one closes the guide, the only way out while keys are held.
        guidePager = (ViewPager) findViewById(R.id.guide_pager);
        guidePages = new ArrayList<>();
        for (int page : new int[]{R.layout.theme_guide_page_gifts, R.layout.theme_guide_page_charm}) {
            // attachToRoot is false, so the pager's parent is used only for layout params;
            // instantiateItem attaches each page later.
            guidePages.add(getLayoutInflater().inflate(page, guidePager, false));
        }
        // Index size() - 1 picks the last page, so the close button is wired only on the charm
        // page.
        guidePages.get(guidePages.size() - 1).findViewById(R.id.guide_close_btn).setOnClickListener(v -> finish());

        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // A plain identity check works because instantiateItem returns the page view
                // itself as its key.
                return view == object;
            }

            @Override
            public int getCount() {
                return guidePages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is detached but kept in the list, so paging back reattaches the same
                // view with its listener still set.
                container.removeView(guidePages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(guidePages.get(position));
                return guidePages.get(position);
            }
        };
        guidePager.setAdapter(adapter);
    }

    // Consumes every key event, including back.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
