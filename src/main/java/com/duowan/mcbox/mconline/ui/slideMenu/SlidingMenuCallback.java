/*
 * Wraps one SlidingMenuFragment so that a generic Listener can drive it: onEvent calls its logout
 * and nothing else, and create is the only way to get an instance.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import com.duowan.mcbox.mconline.listener.Listener;

/**
 * Ok listener of the logout dialog: the user confirmed, so the menu logs out.
 */
final class SlidingMenuCallback implements Listener {

    private final SlidingMenuFragment fragment;

    private SlidingMenuCallback(SlidingMenuFragment fragment) {
        this.fragment = fragment;
    }

    public static Listener create(SlidingMenuFragment fragment) {
        return new SlidingMenuCallback(fragment);
    }

    @Override
    public void onEvent() {
        fragment.logout();
    }
}
