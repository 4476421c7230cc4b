/*
 * Loads the packages into a list and preselects the first one. The choice is kept both in selected
 * and in each package's isSelected flag, which the adapter reads to draw the green frame. Buy
 * sends the chosen package's id, name and price to PayActivity. The outcome arrives as a
 * ConsumeResultEvent over the event bus, registered in onCreate. Only a successful event for the
 * selected package's id closes the screen.
 */
package com.duowan.mcbox.mconline.ui.user.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mcbox.zaltalix.ui.pay.PayUtils;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.event.common.ConsumeResultEvent;
import com.duowan.mconline.core.retrofit.PayApi;
import com.duowan.mconline.core.retrofit.pay.VipPricePackageInfo;
import com.duowan.mconline.core.retrofit.pay.VipPricePackageInfos;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The VIP packages on sale: name, length and price in coins. The chosen one is bought with the
 * balance on the spend screen (PayActivity); once it is bought the screen closes. Extra
 * "buy_vip_from": the event counted when a package is bought.
 */
public class VipPricePackageActivity extends BaseActivity {
    /**
     * The adapter's backing list; each load refills it in place so the adapter keeps seeing it.
     */
    private final List<VipPricePackageInfo> packages = new ArrayList<>();
    private LoadingLayout loadingLayout;
    private ListView listView;
    private PackageAdapter adapter;
    /**
     * The package Buy will pay for. It is null until a load succeeds with at least one package,
     * and it is reset on every load.
     */
    private VipPricePackageInfo selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_price_package);
        ((TextView) findViewById(R.id.title)).setText(R.string.vip_price_title);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_loading);
        loadingLayout.setOnRetryClickListener(v -> loadPackages());
        listView = (ListView) findViewById(R.id.lv_packages);
        adapter = new PackageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onPackageClick);
        findViewById(R.id.bt_buy).setOnClickListener(this::onBuyClick);
        EventBusHelper.register(this);
        loadPackages();
    }

    private void loadPackages() {
        loadingLayout.showLoading();
        addSubscription(PayApi.getVipPricePackages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPackagesLoaded, this::onPackagesError));
    }

    void onPackagesLoaded(VipPricePackageInfos infos) {
        // A reply that is not 200, or that has no data, goes to PayUtils for error handling and
        // shows the retryable error state.
        if (infos.code != 200 || infos.data == null) {
            PayUtils.handleError(this, infos);
            loadingLayout.showError();
            return;
        }
        packages.clear();
        packages.addAll(infos.data);
        // Cleared before the refill so a package from an older load is never bought. An empty list
        // leaves nothing selected, and Buy then asks the user to pick one.
        selected = null;
        adapter.notifyDataSetChanged();
        loadingLayout.showContent();
        if (!packages.isEmpty()) {
            // Checks the first row in the list view and marks it selected in the data, so Buy
            // works without a tap.
            listView.setItemChecked(0, true);
            select(0);
        }
    }

    void onPackagesError(Throwable e) {
        e.printStackTrace();
        loadingLayout.showError();
    }

    void onPackageClick(AdapterView<?> parent, View view, int position, long id) {
        select(position);
    }

    private void select(int position) {
        // Clears every flag first so that exactly one package is drawn as chosen.
        for (VipPricePackageInfo info : packages) {
            info.isSelected = false;
        }
        selected = packages.get(position);
        selected.isSelected = true;
        adapter.notifyDataSetChanged();
    }

    /** The price a package is sold at: after its discount when it has one. */
    private static int priceOf(VipPricePackageInfo info) {
        // For example, hebiPrice 30, realHebiPrice 25 and hasDiscount true sell at 25; with
        // hasDiscount false the same package sells at 30.
        return info.hasDiscount ? info.realHebiPrice : info.hebiPrice;
    }

    void onBuyClick(View v) {
        if (selected == null) {
            ToastUtils.show(R.string.vip_pick_package);
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            IntentNavigator.toLogin(this);
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        // The charge is priceOf, and priceBeforeDiscount carries hebiPrice alongside it, for
        // example 25 and 30.
        intent.putExtra("payment", (double) priceOf(selected));
        intent.putExtra("name", selected.name);
        intent.putExtra("propsId", selected.id);
        intent.putExtra("count", 1);
        intent.putExtra("label", "vip_package");
        // The tip depends on whether the package renews or opens the membership, with the package
        // name filled in.
        intent.putExtra("tip_prefix", getString(selected.handleType == VipPricePackageInfo.RENEWAL
                ? R.string.vip_renew_tip_prefix : R.string.vip_open_tip_prefix, selected.name));
        intent.putExtra("priceBeforeDiscount", (double) selected.hebiPrice);
        intent.putExtra("vipDiscount", selected.hasVipDiscount);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConsumeResultEvent event) {
        // Ignores events for other products, results whose code is not 200, and any that come
        // while nothing is selected.
        if (selected != null && event.value == selected.id && event.code == 200) {
            String buyFrom = getIntent().getStringExtra("buy_vip_from");
            if (buyFrom != null) {
                // The extra's value is used as the counted event's name.
                StatReporter.onEvent(buyFrom);
            }
            ToastUtils.show(R.string.vip_buy_success);
            finish();
        }
    }

    private class PackageAdapter extends ArrayAdapter<VipPricePackageInfo> {
        PackageAdapter() {
            super(VipPricePackageActivity.this, R.layout.item_vip_package, packages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_vip_package, parent, false);
            VipPricePackageInfo info = getItem(position);
            ((TextView) row.findViewById(R.id.tv_name)).setText(info.getDataContent());
            ((TextView) row.findViewById(R.id.tv_duration)).setText(getString(R.string.vip_package_duration, info.computeDuration()));
            ((TextView) row.findViewById(R.id.tv_price)).setText(getString(R.string.vip_package_price, priceOf(info)));
            // Rows that are not selected get a transparent background, so a recycled row does not
            // keep an old frame.
            row.setBackgroundResource(info.isSelected ? R.drawable.corner_radius10_green_shape_stroke : android.R.color.transparent);
            return row;
        }
    }
}
