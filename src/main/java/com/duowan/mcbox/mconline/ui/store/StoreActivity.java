/*
 * Fetches the store's categories once and shows each one as a swipeable page with a title
 * indicator. onCreate finds the views and puts the loading layout into its loading state. It then
 * subscribes to StoreApi.getCategory with results delivered on the main thread: success goes to
 * showCategories and failure to the error state. showCategories builds the page fragments with
 * StoreFragmentFactory and an adapter over the same category data, so page i pairs fragment i with
 * the title of categories.data.get(i). The subscription is kept so onDestroy can drop a request
 * that is still running.
 */
package com.duowan.mcbox.mconline.ui.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.store.fragment.StoreCategoryFragment;
import com.duowan.mcbox.mconline.ui.store.fragment.StoreFragmentFactory;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.mconline.view.MyViewPagerIndicator;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.retrofit.store.StoreApi;
import com.duowan.mconline.core.retrofit.store.bean.Category;

import rx.Subscription;

import java.util.List;

public class StoreActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private ViewPager viewPager;
    private MyViewPagerIndicator indicator;
    private StoreFragmentAdapter adapter;
    /**
     * Filled by showCategories; the adapter reads this list directly, so it has to be assigned
     * before the adapter is attached to the pager.
     */
    private List<StoreCategoryFragment> fragments;
    private LoadingCustomLayout loadingLayout;

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        initViews();
        bindListeners();

        // Runs after initViews because both callbacks use loadingLayout, which is only looked up
        // there.
        loadCategories();
    }

    private void loadCategories() {
        subscription = StoreApi.getCategory().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onCategoryLoaded,
                this::onLoadError);
    }

    void onCategoryLoaded(Category categories) {
        showCategories(categories);
    }

    void onLoadError(Throwable throwable) {
        throwable.printStackTrace();
        loadingLayout.showError();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        loadingLayout = (LoadingCustomLayout) findViewById(R.id.container_view);
        loadingLayout.showLoading();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (MyViewPagerIndicator) findViewById(R.id.indicator);
    }

    private void showCategories(Category categories) {
        // A null response, null data and an empty list all end in the empty state, and the pager
        // is left without an adapter.
        if (categories == null || categories.data == null || categories.data.size() == 0) {
            loadingLayout.showEmpty();
            return;
        }
        loadingLayout.showContent();
        // Built before the adapter is set on the pager, because getItem and getCount read this
        // list as soon as the pager asks for pages.
        fragments = StoreFragmentFactory.createFragments(categories.data);
        adapter = new StoreFragmentAdapter(getSupportFragmentManager(), categories.data);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        }
    }

    private class StoreFragmentAdapter extends FragmentPagerAdapter {

        private List<Category.Data> categories;

        public StoreFragmentAdapter(FragmentManager fm, List<Category.Data> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int i) {
            return (Fragment) fragments.get(i);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list while titles come from categories; both
            // are derived from the same categories.data, so their sizes line up.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Shows the fragment again because destroyItem hides it instead of removing it; a page
            // swiped back into range would otherwise stay hidden.
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            return fragment;
        }

        // Does not call super, so the fragment is kept in the manager rather than removed.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) fragments.get(position);
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Only unsubscribes while the request is still pending, so a late result cannot reach the
        // views of a finished activity.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onDestroy();
    }
}
