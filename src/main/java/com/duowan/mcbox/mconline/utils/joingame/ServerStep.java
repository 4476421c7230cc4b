/*
 * Calls startDomainGame with the selected server's sid and stores the answer in DomainServerHolder
 * as host info for SessionStep, then hands on. On an error it shows the error's message and
 * cancels the chain.
 */
package com.duowan.mcbox.mconline.utils.joingame;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.DomainServerApi;
import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.chain.ChainStep;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Tells the game-logic server that the user hosts the friend server now, and keeps the relay
 * address it answers for the game session.
 */
public class ServerStep extends ChainStep {
    private final BaseActivity activity;

    public ServerStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        subscribe(DomainServerApi.startDomainGame(DomainServerHolder.getServer().sid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    DomainServerHolder.setHostInfo(rsp);
                    next();
                }, e -> {
                    ToastUtils.show(e.getMessage());
                    cancel();
                }));
    }
}
