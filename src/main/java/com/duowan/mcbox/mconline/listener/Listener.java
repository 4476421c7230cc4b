package com.duowan.mcbox.mconline.listener;

/**
 * Event listener
 */
public interface Listener {

    /**
     * Raise event
     */
    public void onEvent();
}
