/*
 * Switches whether player nicknames are shown in the assassin game. The host calls
 * postDisplayNickname, which posts a DisplayNicknameSetting through the project EventBus. The
 * @Subscribe handler receives it on the main thread and installs one of two mappers in
 * PlayerManager: the default one, or one that blanks every name. register must run before a
 * setting arrives for this instance to react, and unregister undoes both of its registrations.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import android.support.annotation.Keep;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.KeepClassMembers;

import rx.Observable;
import rx.functions.Func1;

public class AssassinDisplayNicknameSetting {
    private static AssassinDisplayNicknameSetting instance = new AssassinDisplayNicknameSetting();


    public static AssassinDisplayNicknameSetting getInstance(){
        return instance;
    }

    public void register(){
        // The project EventBus is told which event type to carry for this object, and
        // EventBusHelper registers the object so its @Subscribe method below is called.
        EventBus.getInstance().register(this, DisplayNicknameSetting.class);
        EventBusHelper.register(this);
    }

    public void unregister(){
        EventBus.getInstance().unregister(this,DisplayNicknameSetting.class);
        EventBusHelper.unregister(this);
    }

    public void postDisplayNickname(boolean displayNickname){
        // Only the host posts. On any other device this call does nothing.
        if(GameContext.isHost()) {
            EventBus.getInstance().post(new DisplayNicknameSetting(displayNickname));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisplayNicknameSetting displayNicknameSetting){
        // true restores PlayerManager.DEFAULT_NICKNAME_MAPPER. false installs a mapper that turns
        // every player's name into a single space.
        if (displayNicknameSetting.displayNickname) {
            PlayerManager.getInstance().setNicknameMapper(PlayerManager.DEFAULT_NICKNAME_MAPPER);
        }else{
            PlayerManager.getInstance().setNicknameMapper(NicknameFunctions.create());
        }
    }

    @Keep
    @KeepClassMembers
    static class DisplayNicknameSetting {
        boolean displayNickname;

        DisplayNicknameSetting(boolean displayNickname) {
            this.displayNickname = displayNickname;
        }
    }

    // Hides nicknames by giving every player a blank name.
    private static class NicknameFunctions{
        /**
         * Maps one player to a NicknameInfo that keeps that player's clientId but uses a one-space
         * name, so each entry still belongs to its player.
         */
        static Func1<GamePlayerInfo,PlayerManager.NicknameInfo> mapper(){
            return new Func1<GamePlayerInfo, PlayerManager.NicknameInfo>() {
                @Override
                public PlayerManager.NicknameInfo call(GamePlayerInfo gamePlayerInfo) {
                    return new PlayerManager.NicknameInfo(gamePlayerInfo.clientId, " ");
                }
            };
        }

        static Func1<List<GamePlayerInfo>, List<PlayerManager.NicknameInfo>> create(){
            return new Func1<List<GamePlayerInfo>, List<PlayerManager.NicknameInfo>>() {
                @Override
                public List<PlayerManager.NicknameInfo> call(List<GamePlayerInfo> gamePlayerInfos) {
                    // Runs synchronously: each player is mapped in order and toBlocking().single()
                    // returns the one collected list. For example, three players give three
                    // one-space entries in the same order, and an empty input gives an empty list.
                    return Observable.from(gamePlayerInfos).map(NicknameFunctions.mapper()).toList().toBlocking().single();
                }
            };
        }
    }
}
