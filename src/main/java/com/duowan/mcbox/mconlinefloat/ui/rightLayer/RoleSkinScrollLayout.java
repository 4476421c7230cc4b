/*
 * Shows a two-page pager under a tab strip, with recommended skins at index 0 and the user's own
 * skins at index 1. Both page views are created once and kept in a fixed list that the adapter
 * adds to and removes from the pager. When the layout is attached and the skin list has not been
 * loaded yet, it starts a load and then subscribes for the result. If that result is null or
 * empty, the pager jumps to the own-skins page. The recommend page can also ask for that jump, and
 * the own page is refreshed before it is shown.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.manager.roleskin.RoleSkinManager;

import java.util.ArrayList;
import java.util.List;

public class RoleSkinScrollLayout extends FrameLayout {
    private View contentView = null;
    private PagerSlidingTabStrip tabStrip = null;
    private ViewPager viewPager = null;
    private RolePagerAdapter pagerAdapter = null;
    private RecommendSkinPage recommendPage = null;
    private OwnSkinPage ownPage = null;

    /**
     * Pairs a page view with its tab title; the adapter reads both by position.
     */
    static class PageEntry {
        public String title;
        public View view;

        public PageEntry(View view, String title) {
            this.view = view;
            this.title = title;
        }
    }

    public RoleSkinScrollLayout(Context context) {
        super(context);
        init();
    }

    public RoleSkinScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoleSkinScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoleSkinScrollLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * initViews must run before bindListeners, because bindListeners uses tabStrip and
     * recommendPage, which exist only after initViews has built them.
     */
    private void init() {
        initViews();
        bindListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RoleSkinManager skinManager = RoleSkinManager.getInstance();
        // A load starts only when the manager holds no skins yet, so re-attaching after a
        // successful load does not reload.
        if (skinManager.getRoleSkins() == null) {
            skinManager.loadRoleSkins()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::observeRoleSkins, Throwable::printStackTrace);
        }
    }

    /**
     * The skins argument is ignored; this method subscribes to the manager's observable and lets
     * onRoleSkinsLoaded decide which page to show.
     */
    void observeRoleSkins(List skins) {
        RoleSkinManager.getInstance().getRoleSkinsObservable()
                .subscribe(this::onRoleSkinsLoaded, Throwable::printStackTrace);
    }

    void onRoleSkinsLoaded(List skins) {
        // Index 1 is the own-skins page because of the order buildPages adds the pages in.
        if (skins == null || skins.size() == 0) {
            // 没有皮肤时直接显示自己的皮肤页
            viewPager.setCurrentItem(1);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated with no parent, so the XML root's layout params are dropped and the
        // match-parent params below are used instead.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.role_skin_scroll_layer, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.role_skin_tab);
        viewPager = (ViewPager) contentView.findViewById(R.id.role_skin_scroll_view_pager);

        // The adapter is set before setViewPager, because the tab strip reads the page count and
        // titles from the pager's adapter.
        pagerAdapter = new RolePagerAdapter(buildPages());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);
    }

    private void bindListeners() {
        // The listener is given to the tab strip rather than the pager, since the strip forwards
        // page changes to it. Positions 0 and 1 match the order in buildPages.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    FloatConfig.trackEvent("role_skin_recommend_click");
                } else if (position == 1) {
                    FloatConfig.trackEvent("role_skin_own_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        recommendPage.setOnScrollToOwnAction(this::showOwnSkins);
    }

    void showOwnSkins() {
        // The own page is refreshed before it is selected, so the user sees current data when the
        // swipe ends.
        ownPage.refresh();
        viewPager.setCurrentItem(1);
    }

    /**
     * The insertion order fixes the page indices that onRoleSkinsLoaded, showOwnSkins and the
     * tracking listener hard-code: recommend is 0 and own is 1.
     */
    private ArrayList<PageEntry> buildPages() {
        ArrayList<PageEntry> pages = new ArrayList<>();
        recommendPage = new RecommendSkinPage(getContext());
        ownPage = new OwnSkinPage(getContext());

        pages.add(new PageEntry(recommendPage, getContext().getString(R.string.role_skin_recommend)));
        pages.add(new PageEntry(ownPage, getContext().getString(R.string.role_skin_own)));

        return pages;
    }

    class RolePagerAdapter extends android.support.v4.view.PagerAdapter {
        private final ArrayList<PageEntry> pages;

        public RolePagerAdapter(ArrayList<PageEntry> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null list is reported as an error here instead of as a count of zero.
            if(pages == null) {
                throw new IllegalArgumentException("adapter's data can not be null!");
            }
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        /**
         * 创建一个view, 并添加页面管理器
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).view;
            // The stored view may still belong to the container from an earlier instantiation.
            // Removing it first avoids adding a child that already has a parent, and removeView
            // does nothing if the view is not there.
            container.removeView(view);
            container.addView(view);
            return view;
        }

        /**
         * 单纯作销毁处理
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages and is added again on the next
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }
    }
}
