/*
 * Copies the selected server's stored map into the game's world folder under the map's name, after
 * deleting any folder that already has that name. It then records the copy as a WorldItem in
 * DomainServerHolder and hands on with next(). An I/O failure instead shows sync_failed and
 * cancels the chain.
 */
package com.duowan.mcbox.mconline.utils.domain;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.mconline.core.jni.NativeMapHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.probe.LaunchHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Puts the friend server's map into the game's worlds, replacing an older copy of it, so the game
 * can open it.
 */
public class DomainFileStep extends ChainStep {
    private final BaseActivity activity;

    public DomainFileStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        int sid = DomainServerHolder.getServer().sid;
        String mapName = NativeMapHelper.getMapName(sid);
        File world = new File(LaunchHelper.getWorldDir(), mapName);
        try {
            // Deleting first keeps files of the older copy from mixing with the new one;
            // commons-io's deleteDirectory returns without error when the folder does not exist.
            FileUtils.deleteDirectory(world);
            FileUtils.copyDirectory(NativeMapHelper.getMapDir(sid, mapName), world);
        } catch (IOException e) {
            ToastUtils.show(activity.getString(R.string.sync_failed));
            cancel();
            return;
        }
        DomainServerHolder.setWorld(new WorldItem(world, DomainServerHolder.getServer().serverName, -1));
        next();
    }
}
