/*
 * Shows the final ranking on each device that handles the message. showResult runs on the host
 * only and sends the ranked stats list in a ShowResultMsg through MessageBus. The handler
 * installed by register logs the list and opens a ResultDialog with it. unregister removes that
 * handler.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.zaltalix.util.AppContext;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import rx.functions.Action1;

public class AssassinShowResult {
    private static AssassinShowResult instance = new AssassinShowResult();

    public static AssassinShowResult getInstance(){
        return instance;
    }

    public void register() {
        MessageBus.getInstance().registerHandler(ShowResultMsg.class, ShowResultHandler.create());
    }

    public void unregister() {
        MessageBus.getInstance().unregisterHandler(ShowResultMsg.class);
    }

    public void showResult(List<AssassinPlayerStats> playerRank){
        if(GameContext.isHost()) {
            // The list is sent in the order given; this class does not sort it.
            MessageBus.getInstance().send(new ShowResultMsg(playerRank));
        }
    }

    @Keep
    @KeepClassMembers
    static class ShowResultMsg {
        List<AssassinPlayerStats> playerStats;

        ShowResultMsg(List<AssassinPlayerStats> playerStats) {
            this.playerStats = playerStats;
        }
    }

    private static class ShowResultHandler {
        static Action1<ShowResultMsg> create(){
            return new Action1<ShowResultMsg>() {
                @Override
                public void call(ShowResultMsg showResultMsg) {
                    // A new dialog is created for every message, so two messages open two dialogs.
                    ResultDialog resultDialog = new ResultDialog(AppContext.getInstance());
                    // Logs the received list before the dialog shows it.
                    com.c.a.d_2.c("AssassinShowResult: " + showResultMsg.playerStats);
                    resultDialog.show(showResultMsg.playerStats);
                }
            };
        }
    }

}
