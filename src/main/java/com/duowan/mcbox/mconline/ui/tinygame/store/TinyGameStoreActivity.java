/*
 * Shows a tiny-game store as a pager with one page per category tab. onCreate reads the game type
 * and start page from the intent, looks up views, registers listeners and the event bus, then
 * loads categories. A type of -1 shows an empty message, type 0 builds one local map category, and
 * any other type fetches categories from StoreApi on the main thread. showCategories builds tab
 * fragments through TabFactory and hands them to a FragmentPagerAdapter that takes titles from the
 * Category and pages from adapterItems. Page changes and successful unlock events are reported to
 * StatReporter, and onDestroy unregisters from the event bus and cancels any pending request.
 */
package com.duowan.mcbox.mconline.ui.tinygame.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.tinygame.store.factory.TabFactory;
import com.duowan.mcbox.mconline.ui.tinygame.store.tab.CategoryTab;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.mconline.view.MyViewPagerIndicator;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.event.StoreEvents;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.retrofit.tinygame.store.StoreApi;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.Category;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.CategoryItem;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mconline.tinygame.TinyGameRegistry;

import rx.Subscription;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TinyGameStoreActivity extends BaseActivity implements View.OnClickListener
{

    private ViewPager viewPager;

    private MyViewPagerIndicator indicator;

    private CategoryPagerAdapter pagerAdapter;

    private LoadingCustomLayout loadingLayout;

    /**
     * Read from the "game_type" extra. When the extra is missing it is -1, which loadData treats
     * as having no data.
     */
    private int gameType;

    private Subscription subscription;

    private TextView titleView;
    
    private String storeName;

    /**
     * Page to open first, from the "pager_position" extra (default 0). It is ignored unless it is
     * below the number of tabs.
     */
    private int pagerPosition;

    private View backButton;
    
    /**
     * Tab fragments built from the category items. The adapter's pages and count and the
     * page-change stat all read this list, so it stays null until showCategories runs.
     */
    private List<CategoryTab> adapterItems;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tinygame_store);
        // Order matters here. gameType and storeName must be read before loadData uses them, and
        // findViews must run before bindListeners and loadData touch the views.
        readIntentExtras();
        findViews();
        bindListeners();
        loadData();
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        gameType = intent.getIntExtra("game_type", -1);
        storeName = TinyGameRegistry.getByType(gameType).getName();
        pagerPosition = intent.getIntExtra("pager_position", 0);
    }

    private void bindListeners()
    {
        EventBusHelper.register(this);
        backButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Page indices line up with this list because the adapter's count is its size, so
                // a page event can only arrive after showCategories has filled it.
                CategoryTab tab = adapterItems.get(position);
                StatReporter.event("minigame_shop_type").put("store_name", storeName).put("type_name",tab.getTag()).send();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StoreEvents.UnlockEvent event)
    {
        // Only code 200 is reported as a completed unlock. Events with other codes are received
        // but ignored.
        if (event.code == 200)
        {
            StatReporter.event("minigame_shop_Unlock_done").put("product_name", event.productName).send();
        }
    }

    private void findViews()
    {
        loadingLayout = (LoadingCustomLayout) findViewById(R.id.container_view);
        // The loading state stays until loadData or a request callback switches to content, empty
        // or error.
        loadingLayout.showLoading();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        indicator = (MyViewPagerIndicator) findViewById(R.id.indicator);
    }

    private void loadData()
    {
        titleView.setText(storeName + "商店");
        if (gameType == -1)
        {
            loadingLayout.showEmptyMessage("暂无数据");
        }
        else if (gameType == 0)
        {
            // 地图类型不请求分类，直接使用本地的单个分类
            Category category = new Category();
            // For type 0 no request is made, so subscription stays null and onDestroy skips
            // unsubscribing. The single item gives exactly one page.
            category.data.date = 0;
            CategoryItem item = new CategoryItem();
            item.name = "地图";
            category.data.items.add(item);
            showCategories(category);
        }
        else
        {
            // Results are delivered on the main thread because both callbacks touch views. The
            // Subscription is kept so onDestroy can cancel it.
            subscription = StoreApi.getCategories(gameType)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(category -> onCategoryLoaded(category), error -> onLoadError(error));
        }

    }

    void onCategoryLoaded(Category category)
    {
        showCategories(category);
    }

    void onLoadError(Throwable error)
    {
        loadingLayout.showError();
    }

    private void showCategories(Category category)
    {
        // A null category, null data or an empty item list shows the empty state. For example,
        // with 3 items and a pagerPosition of 5, there are 3 pages and the pager stays on page 0
        // because 5 is not below 3.
        if (category != null && category.data!=null && category.data.items.size() != 0)
        {
            loadingLayout.showContent();
            // adapterItems must be set before setAdapter, because the adapter reads its count and
            // its pages from this list.
            adapterItems = TabFactory.getInstance().createTabs(category.data.items, gameType);
            pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), category);
            viewPager.setAdapter(pagerAdapter);
            // The indicator is bound after the adapter is set, so it can read the page titles.
            indicator.setViewPager(viewPager);
            if (pagerPosition < adapterItems.size())
            {
                viewPager.setCurrentItem(pagerPosition);
            }
        }
        else
        {
            loadingLayout.showEmpty();
        }
    }

    /**
     * Titles come from the category's items by position, while pages come from adapterItems. Both
     * lists are therefore expected to have the same order and size.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter
    {

        private Category category;

        public CategoryPagerAdapter(FragmentManager fm, Category category)
        {
            super(fm);
            this.category = category;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return category.data.items.get(position).name;
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base call reuses or adds the fragment. Showing it undoes the hide done in
            // destroyItem, so pages that leave the pager's range are hidden rather than detached.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            return fragment;
        };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Replaces the base detach: the fragment stays in the FragmentManager and is only
            // hidden, so its state is kept when the page scrolls back into range.
            Fragment fragment = adapterItems.get(position);
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        };

        @Override
        public Fragment getItem(int position)
        {
            return adapterItems.get(position);
        }

        @Override
        public int getCount()
        {
            return adapterItems.size();
        }

    }

    @Override
    protected void onDestroy()
    {
        // Unregistering here means no further unlock events reach this activity. Unsubscribing
        // drops a request still in flight, so its callbacks cannot touch views after destruction.
        EventBusHelper.unregister(this);
        if (subscription != null && !subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        if (view.equals(backButton))
        {
            finish();
        }
    }

}
