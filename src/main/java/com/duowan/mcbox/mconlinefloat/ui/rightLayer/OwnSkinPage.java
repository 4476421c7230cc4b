/*
 * Shows the skins from RoleSkinManager's role skin stream in a three-column grid. refresh and
 * showOwnSkins load them into the adapter on the main thread. When the adapter reports a use tap,
 * the chosen skin becomes current and the grid redraws so its rows match the new current skin.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.duowan.mcbox.mconlinefloat.adapter.SkinListAdapter;
import com.duowan.mcbox.mconlinefloat.manager.roleskin.RoleSkinManager;
import com.duowan.mconline.core.retrofit.store.bean.Products;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The role skins the user owns; a tap puts one on.
 */
public class OwnSkinPage extends FrameLayout {

    private final SkinListAdapter adapter;

    public OwnSkinPage(Context context) {
        super(context);
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        adapter = new SkinListAdapter(context);
        adapter.setOnSkinActionListener(this::onSkinAction);
        grid.setAdapter(adapter);
        addView(grid);
    }

    public void refresh() {
        showOwnSkins();
    }

    public void showOwnSkins() {
        // Each call subscribes again and is never cancelled; errors are only printed.
        RoleSkinManager.getInstance().getRoleSkinsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSkins, Throwable::printStackTrace);
    }

    void setSkins(List<Products.Product> skins) {
        adapter.setProducts(skins);
        adapter.notifyDataSetChanged();
    }

    /**
     * Events other than EVENT_USE are ignored here.
     */
    void onSkinAction(Products.Product current, Products.Product select, Integer event) {
        if (event == SkinListAdapter.EVENT_USE) {
            RoleSkinManager.getInstance().setCurrentSkin(select);
            adapter.notifyDataSetChanged();
        }
    }
}
