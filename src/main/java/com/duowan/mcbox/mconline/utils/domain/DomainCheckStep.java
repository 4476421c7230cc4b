/*
 * A chain step that checks a friend server's local map before going on. It takes the server id
 * from DomainServerHolder, looks up the map name and its directory through NativeMapHelper, and
 * advances only when that directory exists. Otherwise it shows a sync-failed toast and cancels the
 * chain.
 */
package com.duowan.mcbox.mconline.utils.domain;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.mconline.core.jni.NativeMapHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * Goes on only when the friend server's map was fetched and unpacked on this device.
 */
public class DomainCheckStep extends ChainStep {
    private final BaseActivity activity;

    public DomainCheckStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // Requires DomainServerHolder to hold a server; a null server would throw here.
        int sid = DomainServerHolder.getServer().sid;
        String mapName = NativeMapHelper.getMapName(sid);
        // A null name, or a path that is missing or is a plain file, counts as not synced.
        if (mapName != null && NativeMapHelper.getMapDir(sid, mapName).isDirectory()) {
            next();
        } else {
            ToastUtils.show(activity.getString(R.string.sync_failed));
            cancel();
        }
    }
}
