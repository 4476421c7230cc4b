/*
 * Response wrapper that adds a list of WatchFortVocation entries to the BaseRes fields.
 */
package com.duowan.mconline.core.retrofit.model.tinygame.watchfort;

import com.duowan.zaltalix.core.retrofit.model.BaseRes;

import java.util.List;

public class WatchFortVocationInfo extends BaseRes {
    public List<WatchFortVocation> data;
}
