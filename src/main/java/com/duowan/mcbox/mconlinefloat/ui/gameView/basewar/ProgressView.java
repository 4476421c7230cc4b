/*
 * Shows row 1: the kill count of each side and the last kill message. The text is redrawn whenever
 * the score stream or the kill feed stream emits.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.BaseWarGamingMgr;

import rx.Observable;

/** The kills of each side, and the last kill. */
public class ProgressView extends BaseWarView {

    public ProgressView(Context context) {
        super(context, 1);
    }

    public void start() {
        BaseWarGamingMgr mgr = BaseWarGamingMgr.getInstance();
        // combineLatest emits nothing until both streams have emitted once, and then on every
        // emission of either one. The score value is ignored: the kill counts are read from the
        // manager's getters at draw time.
        subscriptions.add(Observable.combineLatest(mgr.observeScores(), mgr.observeKillFeed(), (s, feed) -> feed)
                .subscribe(feed -> text.setText(context.getString(R.string.base_war_progress,
                        mgr.getGuardKills(), mgr.getHuntingKills(), feed))));
        showWindow();
    }
}
