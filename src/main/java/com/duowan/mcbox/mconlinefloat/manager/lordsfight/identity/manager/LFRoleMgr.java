/*
 * Runs the local player's role choice for a lords-fight match. start picks a host or client
 * strategy through GameContext.isHost. The chosen career goes out over MessageBus; the host
 * gathers every client's choice into one map and posts it on EventBus. Each device reads its own
 * entry from that map and applies the civilian skin of that role. An owner-change event swaps the
 * local player between the lord and civilian looks. start also installs a Picasso-based skin
 * loader, and stop undoes the registrations.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.base.SkinManager;
import com.duowan.mcbox.mconlinefloat.manager.base.mcbean.McBeanManager;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightHelper;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.LordsFightManager;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFIdentifyInfoEvent;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.bean.LFRoleMsg;
import com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight.LFRoleDialog;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFRole;
import com.duowan.zaltalix.util.AppContext;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.schedulers.Schedulers;
import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public class LFRoleMgr implements LFRoleStrategy {
    /**
     * Eagerly created single instance, so every caller shares one strategy and one dialog.
     */
    private static final LFRoleMgr instance = new LFRoleMgr();

    public static LFRoleMgr getInstance() {
        return instance;
    }

    /**
     * Null until start runs, so sendRole and stop must come after start.
     */
    private LFRoleStrategy strategy;

    private LFRoleDialog dialog;

    /**
     * Map from client id to career. The host keeps posting a single instance that grows over time,
     * so each post carries every choice made so far.
     */
    @Keep
    @KeepClassMembers
    static class LFRoleHostMsg {
        public Map<String, String> data = new HashMap<>();
    }

    /**
     * Sends this client's career tagged with GameContext.clientId, and keeps an EventBus
     * registration for LFRoleHostMsg between start and stop.
     */
    class ClientRoleStrategy implements LFRoleStrategy {
        @Override
        public void start() {
            EventBus.getInstance().register(this, LFRoleHostMsg.class);
        }

        @Override
        public void sendRole(String career) {
            MessageBus.getInstance().send(new LFRoleMsg(GameContext.clientId, career));
        }

        @Override
        public void stop() {
            EventBus.getInstance().unregister(this, LFRoleHostMsg.class);
        }
    }

    class HostRoleStrategy extends ClientRoleStrategy {

        LFRoleHostMsg hostMsg = new LFRoleHostMsg();

        @Override
        public void start() {
            super.start();
            MessageBus.getInstance().register(LFRoleMsg.class, m -> {
                onRoleMsg(m);
            });
        }

        /**
         * Example: if A picks X and then B picks Y, the posted map is {A: X, B: Y}. If A later
         * picks Z, A's entry is overwritten. The choice is also saved in LFRoleRecord and set as
         * the player's career in LordsFightManager, with the player id looked up by client id.
         */
        void onRoleMsg(LFRoleMsg msg) {
            hostMsg.data.put(msg.clientId, msg.career);
            LFRoleRecord.getInstance().put(msg.clientId, msg.career);
            EventBus.getInstance().post(hostMsg);
            //把玩家的角色保存到游戏数据
            LordsFightManager.getInstance().setPlayerCareer(PlayerManager.getInstance().getPlayer(msg.clientId).getId(), msg.career);
        }

        @Override
        public void stop() {
            // Unregisters in the reverse order of start.
            MessageBus.getInstance().unregister(LFRoleMsg.class);
            super.stop();
        }
    }

    /**
     * A new dialog is built only when none is showing, so a call made while one is showing is
     * ignored even if the type differs. Back and outside touches cannot close it.
     */
    public void showDialog(int type, Context context) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LFRoleDialog(context);
            dialog.setType(type);
            dialog.setCancelable(false);
            dialog.setRoles(LordsFightHelper.getInstance().getRoles());
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null role does nothing. Otherwise the role name is sent, and 1000 ms later the civilian
     * bean and skin are applied and the civilian object is posted. The delayed step runs on
     * RxJava's computation scheduler.
     */
    public void refreshRole(LFRole role) {
        if (role != null) {
            sendRole(role.mName);
            Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribe(m -> applyCivilianRoleDelayed(role, m),
                    Throwable::printStackTrace);

        }
    }

    void applyCivilianRoleDelayed(LFRole role, Long aLong) {
        McBeanManager.getInstance().update(LordsFightHelper.toMcBean(role.mCivilian));
        updateSkin(role.mCivilian.mSkin);
        EventBusHelper.post(role.mCivilian);
    }

    /**
     * For each posted LFRoleHostMsg, emits the role named by this client's entry. A missing entry
     * gives null unless some role's name is also null.
     */
    public Observable<LFRole> fetchRoles() {
        return fetchRoleHostMessages().map(role -> {
            return getRoleByName(role);
        });
    }

    LFRole getRoleByName(String name) {
        return findRoleByName(name);
    }

    /**
     * Linear search by exact name in which the first match wins; returns null when nothing
     * matches.
     */
    public LFRole findRoleByName(String name) {
        for (LFRole role : LordsFightHelper.getInstance().getRoles()) {
            if (StringUtils.equals(role.mName, name)) {
                return role;
            }
        }
        return null;
    }

    public Observable<String> fetchRoleHostMessages() {
        return EventBus.getInstance().toObservable(LFRoleHostMsg.class)
            .map(msg -> msg.data.get(GameContext.clientId));
    }

    /**
     * Each role emitted from the host map gets its civilian skin and object posted; null roles are
     * skipped in applyCivilianRole.
     */
    @Override
    public void start() {
        EventBusHelper.register(this);
        if (GameContext.isHost()) {
            strategy = new HostRoleStrategy();
        } else {
            strategy = new ClientRoleStrategy();
        }
        strategy.start();

        fetchRoles().subscribe(r -> applyCivilianRole(r), Throwable::printStackTrace);
        //设置皮肤图片的加载方式
        SkinManager.getInstance().setSkinLoader(url -> loadSkin(url));
    }

    /**
     * Null or empty URLs are filtered out, so nothing is emitted for them. The blocking download
     * runs on the io scheduler.
     */
    static Observable<Bitmap> loadSkin(String url) {
        return Observable.just(url)
            .filter(skinUrl -> !TextUtils.isEmpty(skinUrl))
            .subscribeOn(Schedulers.io())
            .map(skinUrl -> downloadSkin(skinUrl));
    }

    /**
     * Picasso's get blocks, which is why loadSkin runs it on the io scheduler. An IOException is
     * printed and null is returned.
     */
    static Bitmap downloadSkin(String url) {
        Bitmap bitmap;
        try {
            bitmap = Picasso.with(AppContext.getApplication()).load(url).get();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    void applyCivilianRole(LFRole role) {
        if (role != null) {
            updateSkin(role.mCivilian.mSkin);
            EventBusHelper.post(role.mCivilian);
        }
    }

    public void updateSkin(String url) {
        SkinManager.getInstance().setSkin(url);
    }

    @Override
    public void sendRole(String career) {
        strategy.sendRole(career);
    }

    @Override
    public void stop() {
        strategy.stop();
        SkinManager.getInstance().reset();
        EventBusHelper.unregister(this);
    }


    /**
     * 勇者变更时切换本地玩家的皮肤
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LFIdentifyInfoEvent event) {
        fetchRoles().subscribe(role -> applyOwnerSkin(event, role));
    }

    /**
     * The current-owner check comes first, so a client that is both the current and the old owner
     * gets the lord look. An old owner that is no longer owner reverts to civilian. Other clients
     * and null roles stay unchanged.
     */
    void applyOwnerSkin(LFIdentifyInfoEvent event, LFRole role) {
        if (role != null && event.currentOwner != null && StringUtils.equals(
            GameContext.clientId, event.currentOwner.getClientId())) {
            updateSkin(role.mLord.mSkin);
            McBeanManager.getInstance().update(LordsFightHelper.toMcBean(role.mLord));
            EventBusHelper.post(role.mLord);
        } else if (role != null && event.oldOwner != null && StringUtils.equals(
            GameContext.clientId,
            event.oldOwner.getClientId())) {
            updateSkin(role.mCivilian.mSkin);
            McBeanManager.getInstance().update(LordsFightHelper.toMcBean(role.mCivilian));
            EventBusHelper.post(role.mCivilian);
        }
    }

}
