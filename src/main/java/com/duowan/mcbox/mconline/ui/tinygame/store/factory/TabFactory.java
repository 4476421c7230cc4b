/*
 * Keeps one shared factory that turns a mini-game's store categories into CategoryTab fragments,
 * in list order. Each tab is given the game type and the category's name.
 */
package com.duowan.mcbox.mconline.ui.tinygame.store.factory;

import com.duowan.mcbox.mconline.ui.tinygame.store.tab.CategoryTab;
import com.duowan.mconline.core.retrofit.tinygame.store.bean.CategoryItem;

import java.util.ArrayList;
import java.util.List;

/** One tab of a mini-game's store per category, in the categories' order. */
public class TabFactory {
    private static final TabFactory INSTANCE = new TabFactory();

    public static TabFactory getInstance() {
        return INSTANCE;
    }

    public List<CategoryTab> createTabs(List<CategoryItem> categories, int gameType) {
        List<CategoryTab> tabs = new ArrayList<>();
        for (CategoryItem category : categories) {
            // The category is passed by name, not id; the tab uses that name to load its goods.
            tabs.add(CategoryTab.newInstance(gameType, category.name));
        }
        return tabs;
    }
}
