/*
 * Shows the store's role skins that are not bought yet in a three-column grid, loading them each
 * time the view is attached. An exchange tap asks ExchangeApi for one of the selected skin. On
 * code 200 it reloads the skins, which removes the bought one from the grid, and then runs the
 * action set by setOnScrollToOwnAction. A describe tap shows the skin's description as a toast.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.duowan.mcbox.mconlinefloat.adapter.SkinListAdapter;
import com.duowan.mcbox.mconlinefloat.manager.roleskin.RoleSkinManager;
import com.duowan.mconline.core.retrofit.ExchangeApi;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The role skins of the store the user does not own yet; a tap exchanges charm for one, and then
 * the own skins are shown (setOnScrollToOwnAction).
 */
public class RecommendSkinPage extends FrameLayout {

    private final SkinListAdapter adapter;
    /**
     * Null until set; while null, a successful exchange only refreshes the grid.
     */
    private Runnable scrollToOwn;

    public RecommendSkinPage(Context context) {
        super(context);
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        adapter = new SkinListAdapter(context);
        adapter.setOnSkinActionListener(this::onSkinAction);
        grid.setAdapter(adapter);
        addView(grid);
    }

    public void setOnScrollToOwnAction(Runnable action) {
        scrollToOwn = action;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads on every attach, so the list is fresh each time the page comes back into a window.
        RoleSkinManager.getInstance().loadRoleSkins()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSkins, Throwable::printStackTrace);
    }

    void setSkins(List<Products.Product> skins) {
        // Keeps only skins whose isBuyed is false: of A (bought), B and C, the grid gets B and C.
        List<Products.Product> onSale = new ArrayList<>();
        for (Products.Product p : skins) {
            if (!p.isBuyed) {
                onSale.add(p);
            }
        }
        adapter.setProducts(onSale);
        adapter.notifyDataSetChanged();
    }

    void onSkinAction(Products.Product current, Products.Product select, Integer event) {
        if (event == SkinListAdapter.EVENT_EXCHANGE) {
            // Asks for a quantity of 1 of the selected skin.
            ExchangeApi.exchangeProduct(select.id, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Code 200 shows a fixed success text, any other code shows the server's
                        // message, and a failed call shows a fixed failure text.
                        ToastUtils.show(result.code == 200 ? "兑换成功" : result.message);
                        if (result.code == 200) {
                            RoleSkinManager.getInstance().loadRoleSkins()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::onExchanged, Throwable::printStackTrace);
                        }
                    }, e -> ToastUtils.show("兑换失败"));
        } else if (event == SkinListAdapter.EVENT_DESCRIBE) {
            ToastUtils.show(select.description);
        }
    }

    /**
     * Runs only after an exchange succeeded and the skins were reloaded.
     */
    void onExchanged(List<Products.Product> skins) {
        setSkins(skins);
        if (scrollToOwn != null) {
            scrollToOwn.run();
        }
    }
}
