/*
 * A FrameLayout that holds a two-page tabbed pager of role skins, with recommended skins at index
 * 0 and the user's own skins at index 1. Construction inflates the layout and builds both pages
 * once as fixed views. It hands them to an adapter and links the tab strip to the pager. When it
 * is attached to a window and no skins are cached, it loads skins, then own skins, and jumps to
 * the own page if that second list comes back empty. The recommend page can also ask for the own
 * page through a callback.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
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

import rx.android.schedulers.AndroidSchedulers;

/**
 * 可控制滑动的浮层
 */
@SuppressLint("InflateParams")
public class FloatingSkinScrollLayout extends FrameLayout {
    // 滑动视图
    private View contentView = null;
    private PagerSlidingTabStrip tabStrip = null;
    private ViewPager viewPager = null;
    private SkinPagerAdapter pagerAdapter = null;
    // 推荐皮肤
    private RecommendSkinPage recommendLayer = null;
    // 个人皮肤
    private OwnSkinPage ownLayer = null;

    public FloatingSkinScrollLayout(Context context) {
        super(context);

        init();
    }

    public FloatingSkinScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FloatingSkinScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatingSkinScrollLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * setupViews must run first, because bindListeners uses tabStrip and recommendLayer, which
     * only exist after setupViews has run.
     */
    private void init() {
        setupViews();
        bindListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 没有缓存时才加载皮肤
        if (RoleSkinManager.getInstance().getCachedSkins() == null) {
            RoleSkinManager.getInstance().loadSkins()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::subscribeSkins,
                            throwable -> {
                            });
        }
    }

    /**
     * The loaded list itself is ignored here; it only serves as the trigger to start the own-skins
     * load.
     */
    void subscribeSkins(List skins) {
        // 加载完成后再订阅个人皮肤
        RoleSkinManager.getInstance().loadOwnSkins()
                .subscribe(this::onSkinListChanged,
                        throwable -> {
                        });
    }

    /**
     * 列表为空时切换到个人皮肤页
     */
    void onSkinListChanged(List skins) {
        // Both null and an empty list move the pager to the own page; a non-empty list leaves the
        // current page as it is.
        if (skins == null || skins.size() == 0) {
            viewPager.setCurrentItem(1);
        }
    }

    private void setupViews() {
        // The layout is inflated without a parent, so its root layout attributes are not applied.
        // The match-parent params passed to addView make it fill this layout.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.floating_skin_scroll_layer, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.floating_skin_tab);
        viewPager = (ViewPager) contentView.findViewById(R.id.floating_skin_scroll_view_pager);
        // createTabItems also assigns recommendLayer and ownLayer, which bindListeners and
        // showOwnSkins depend on later.
        pagerAdapter = new SkinPagerAdapter(createTabItems());
        viewPager.setAdapter(pagerAdapter);
        // The strip reads page titles from the pager's adapter, so the adapter has to be set
        // before this call.
        tabStrip.setViewPager(viewPager);
    }

    private ArrayList<TabItem> createTabItems() {
        ArrayList<TabItem> items = new ArrayList<TabItem>();

        recommendLayer = new RecommendSkinPage(getContext());
        ownLayer = new OwnSkinPage(getContext());

        // The order in which pages are added fixes their indexes: recommend is 0 and own is 1.
        // onPageSelected, onSkinListChanged and showOwnSkins all rely on these numbers.
        items.add(new TabItem(recommendLayer, getContext().getString(R.string.role_skin_recommend)));
        items.add(new TabItem(ownLayer, getContext().getString(R.string.role_skin_own)));

        return items;
    }

    private void bindListeners() {
        // The listener is set on the strip rather than on the pager, because the strip occupies
        // the pager's listener slot and forwards the pager's events to this one.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // An analytics event is logged for each selected page; any index other than 0 or 1
                // logs nothing.
                if (position == 0) {
                    FloatConfig.logEvent("floating_skin_recommend_click");
                } else if (position == 1) {
                    FloatConfig.logEvent("floating_skin_own_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        recommendLayer.setOnScrollToOwnAction(this::showOwnSkins);
    }

    void showOwnSkins() {
        // The own page is refreshed before the switch, so it already shows updated content when
        // index 1 comes into view.
        ownLayer.showOwnSkins();
        viewPager.setCurrentItem(1);
    }

    /**
     * Pairs one prebuilt page view with the title shown on its tab.
     */
    static class TabItem {
        public View view;
        public String title;

        public TabItem(View view, String title) {
            this.view = view;
            this.title = title;
        }
    }

    /**
     * The adapter serves the same view objects every time, so a page keeps its state when the
     * pager drops it and later brings it back.
     */
    class SkinPagerAdapter extends PagerAdapter {
        private final ArrayList<TabItem> items;

        public SkinPagerAdapter(ArrayList<TabItem> pages) {
            items = pages;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }

            // A null list throws instead of reporting zero pages.
            throw new IllegalArgumentException("adapter's data can not be null!");
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so a plain identity check
            // is enough to match them.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = items.get(position).view;

            // A view can have only one parent. Removing it first avoids an exception if the reused
            // view is still attached when the pager asks for it again.
            container.removeView(view);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).title;
        }
    }
}
