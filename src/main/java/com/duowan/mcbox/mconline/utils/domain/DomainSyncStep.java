/*
 * Needs the world that DomainFileStep stored in DomainServerHolder, since it reads
 * getWorld().getFolder() with no null check. The screen is closed only after the sync state has
 * been started.
 */
package com.duowan.mcbox.mconline.utils.domain;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.mconline.core.util.DomainSyncState;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * The world is open in the game: remembers it as the server's hosted world, so that the changes
 * the game makes are uploaded afterwards (DomainService), and closes the opening screen.
 */
public class DomainSyncStep extends ChainStep {
    private final BaseActivity activity;
    private final int sid;

    public DomainSyncStep(BaseActivity activity, int sid) {
        this.activity = activity;
        this.sid = sid;
    }

    @Override
    public void execute() {
        // sid comes from the constructor, not from DomainServerHolder, so the caller must pass the
        // same server's id.
        DomainSyncState.getInstance().start(sid, DomainServerHolder.getWorld().getFolder());
        activity.getLoadingDialog().hide();
        activity.finish();
        next();
    }
}
