/*
 * Loads two things when the view is made and again on retry: the category's goods, which fill the
 * list and set the loading state, and the user's props for the game, which every row reads for its
 * badge and state. The list redraws whenever either answer arrives. A row drawn before the props
 * come back therefore sees props as null until then. Confirming an unlock in a row calls pay. The
 * consume result comes back over the event bus, which is registered from view creation to view
 * destruction.
 */
package com.duowan.mcbox.mconline.ui.tinygame.store.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.tinygame.store.view.CommodityImageView;
import com.duowan.mcbox.mconline.ui.tinygame.store.view.StoreStateView;
import com.duowan.mcbox.mconline.view.LoadingCustomLayout;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mconline.core.event.StoreEvents;
import com.duowan.mconline.core.event.common.ConsumeResultEvent;
import com.duowan.mconline.core.retrofit.tinygame.store.StoreApi;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.Commodity;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.CommodityList;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.UnlockInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.GamePropRes;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * One category of a mini-game's store: its goods, each with its badge, its price or what the user
 * holds of it, and the unlock, which is paid on the pay screen. A purchase of one of its goods is
 * told to the store (StoreEvents.UnlockEvent) and the user's props are loaded again.
 */
public class CategoryTab extends Fragment {
    private final List<Commodity> commodities = new ArrayList<>();
    private ArrayAdapter<Commodity> adapter;
    private LoadingCustomLayout loadingLayout;
    /**
     * Null until the first getProps answer. Rows receive it as it is, and the consume handler
     * ignores events while it is null.
     */
    private GamePropRes props;

    /**
     * The arguments live in the fragment's bundle, so they survive the fragment being recreated.
     * gameType and load read them back from there.
     */
    public static CategoryTab newInstance(int gameType, String category) {
        CategoryTab tab = new CategoryTab();
        Bundle args = new Bundle();
        args.putInt("game_type", gameType);
        args.putString("category", category);
        tab.setArguments(args);
        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_category, container, false);
        loadingLayout = (LoadingCustomLayout) view.findViewById(R.id.store_loading_layout);
        // Backed by commodities, so show only has to refill that list and notify.
        adapter = new ArrayAdapter<Commodity>(getContext(), R.layout.item_tiny_game_commodity, commodities) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates only for new rows.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.item_tiny_game_commodity, parent, false);
                }
                // Both row views read props, which may still be null. The state view gets pay as
                // the callback that starts a purchase from this row.
                Commodity commodity = getItem(position);
                ((TextView) row.findViewById(R.id.tv_commodity_name)).setText(commodity.mName);
                ((CommodityImageView) row.findViewById(R.id.commodity_badge)).bindProp(commodity.mId, commodity.mUnlockType, props);
                ((StoreStateView) row.findViewById(R.id.store_state_view)).update(commodity.mId, commodity.mUnlockType,
                        commodity, props, CategoryTab.this::pay);
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.lv_products)).setAdapter(adapter);
        loadingLayout.setOnErrorRetryListener(this::load);
        // Paired with the unregister in onDestroyView, so events are received only while the view
        // exists.
        EventBusHelper.register(this);
        load();
        return view;
    }

    private int gameType() {
        return getArguments().getInt("game_type");
    }

    /**
     * Goods and props are requested side by side. Either may answer first, and each refreshes the
     * list on its own.
     */
    private void load() {
        StoreApi.getCommodities(gameType(), getArguments().getString("category"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> loadingLayout.showError());
        loadProps();
    }

    private void loadProps() {
        // A failure here is only logged; props keeps whatever it held before, possibly null.
        StoreApi.getProps(gameType())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    props = res;
                    adapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
    }

    private void show(CommodityList list) {
        commodities.clear();
        // A missing data or items block counts as an empty category and shows the empty state.
        if (list.data != null && list.data.items != null) {
            commodities.addAll(list.data.items);
        }
        adapter.notifyDataSetChanged();
        if (commodities.isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
    }

    /** The unlock confirmed: the good is paid for on the pay screen. */
    void pay(UnlockInfo info) {
        Intent intent = new Intent(getContext(), PayActivity.class);
        intent.putExtra("propsId", info.propsId);
        intent.putExtra("name", info.name);
        // One unit per purchase; the price is realPrice passed as a double.
        intent.putExtra("count", 1);
        intent.putExtra("payment", (double) info.realPrice);
        // The label carries the game type, for example tiny_game_store_5 for type 5.
        intent.putExtra("label", "tiny_game_store_" + gameType());
        intent.putExtra("tip_prefix", getString(R.string.store_unlock_prefix));
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConsumeResultEvent event) {
        // Only results for a prop that this game's prop list already knows are handled, which
        // leaves other purchases out.
        if (props != null && props.getGameProp(event.value) != null) {
            EventBusHelper.post(new StoreEvents.UnlockEvent(event.code, event.productName));
            // Reloads props so the badge and state of the bought good show the new holding.
            loadProps();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }
}
