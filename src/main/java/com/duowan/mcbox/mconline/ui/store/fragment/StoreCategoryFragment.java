/*
 * Shows the goods of one category id, given to newInstance as an argument, and lets
 * LoadingCustomLayout switch between content, empty and error. load fetches the products onto the
 * main thread, show replaces the list and picks content or empty, and a failure shows the error
 * state, whose retry calls load again. An UnlockEvent with code 200 reloads the list. The event
 * registration and the last request's subscription both end in onDestroyView.
 */
package com.duowan.mcbox.mconline.ui.store.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.store.view.FeeStateView;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mconline.core.event.StoreEvents;
import com.duowan.mconline.core.retrofit.store.StoreApi;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One category of the charm store: its goods, each with its price or what the user owns of it and
 * the exchange button (FeeStateView). The list is loaded again after an exchange.
 */
public class StoreCategoryFragment extends Fragment {
    private final List<Products.Product> products = new ArrayList<>();
    private ArrayAdapter<Products.Product> adapter;
    private LoadingCustomLayout loadingLayout;
    private Subscription subscription;

    /**
     * Use this rather than the constructor: load reads category_id from the arguments, and getInt
     * on missing arguments would throw.
     */
    public static StoreCategoryFragment newInstance(int categoryId) {
        StoreCategoryFragment fragment = new StoreCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_category, container, false);
        loadingLayout = (LoadingCustomLayout) view.findViewById(R.id.store_loading_layout);
        // The row layout is given to ArrayAdapter, but getView inflates and fills rows itself,
        // showing the product name and handing the whole product to FeeStateView.
        adapter = new ArrayAdapter<Products.Product>(getContext(), R.layout.item_store_product, products) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.item_store_product, parent, false);
                }
                ((TextView) row.findViewById(R.id.tv_product_name)).setText(getItem(position).name);
                ((FeeStateView) row.findViewById(R.id.fee_state_view)).setData(getItem(position));
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.lv_products)).setAdapter(adapter);
        loadingLayout.setOnErrorRetryListener(this::load);
        EventBusHelper.register(this);
        load();
        return view;
    }

    private void load() {
        // Only the latest request is kept in subscription, so that is the one onDestroyView
        // cancels.
        subscription = StoreApi.getProducts(getArguments().getInt("category_id"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> loadingLayout.showError());
    }

    private void show(Products rsp) {
        products.clear();
        // A response with null data counts as empty and shows the empty state, not the error
        // state.
        if (rsp.data != null) {
            products.addAll(rsp.data);
        }
        adapter.notifyDataSetChanged();
        if (products.isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StoreEvents.UnlockEvent event) {
        // Only code 200 reloads; any other code leaves the list as it is.
        if (event.code == 200) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
        // Unsubscribing keeps a pending response from calling show or showError after the view is
        // gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
