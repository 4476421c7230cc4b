/*
 * Builds one StoreCategoryFragment per store category from the category's id alone, keeping list
 * order so page i belongs to category i.
 */
package com.duowan.mcbox.mconline.ui.store.fragment;

import com.duowan.mconline.core.retrofit.store.bean.Category;

import java.util.ArrayList;
import java.util.List;

/** One page of the charm store per category, in the categories' order. */
public class StoreFragmentFactory {
    /**
     * An empty list gives an empty page list.
     */
    public static List<StoreCategoryFragment> createFragments(List<Category.Data> categories) {
        List<StoreCategoryFragment> fragments = new ArrayList<>();
        for (Category.Data category : categories) {
            fragments.add(StoreCategoryFragment.newInstance(category.id));
        }
        return fragments;
    }
}
