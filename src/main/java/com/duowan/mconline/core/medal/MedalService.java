/*
 * loadMedals zips the medal catalogue with the user's progress and merges the two into one list of
 * MedalInfo. On the user's own wall it keeps that list open, feeding each reached push through
 * scan into onReached and handing the same list out again. The service holds the push handler and
 * the subject that carries pushes from it. release ends the subject, which completes the
 * loadMedals streams that use it. buildDisplayList and updateAchievement work on merged lists for
 * the screens.
 */
package com.duowan.mconline.core.medal;

import android.content.Context;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.bean.MedalInfo;
import com.duowan.mcbox.serverapi.netgen.push.AchievementReachedInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.Achievement;
import com.duowan.mcbox.serverapi.netgen.rsp.MedalAchievementRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.MedalRsp;
import com.duowan.mconline.core.account.AccountManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * A user's medal wall: the medals there are (ServerApi2.getMedals) with the user's progress on
 * each (getUserAchievements). A medal is held (state) from level 1 on; on the user's own wall it
 * can be activated or raised (updateAble) once the points reach the next level. While a service is
 * open (create .. release), the server's onAchievementReached push (AchievementReachedInfo) marks
 * that medal as ready on the user's own wall, and the wall it loaded is handed out again.
 */
public class MedalService {
    /**
     * Pushes reach only subscribers already present, so one that arrives before a wall has loaded
     * is not replayed to it.
     */
    private final PublishSubject<AchievementReachedInfo> reached = PublishSubject.create();
    private final int pushHandle;

    private MedalService() {
        pushHandle = PomeloClientManager.getInstance().addPushHandler(new PomeloClientManager.StreamPushHandler() {
            @Override
            public void onStringMessage(String event, String message) {
                if ("onAchievementReached".equals(event)) {
                    // Each message is parsed on its own, and only the onAchievementReached event
                    // reaches the subject.
                    reached.onNext(new Gson().fromJson(message, AchievementReachedInfo.class));
                }
            }
        });
    }

    public static MedalService create(Context context) {
        return new MedalService();
    }

    public void release() {
        NetLogicApi.cancelRequest(pushHandle);
        // onCompleted ends the scan in loadMedals, so own-wall subscriptions complete there. The
        // subject drops any push sent after this.
        reached.onCompleted();
    }

    /**
     * Hands the medals of user boxId to onNext on the main thread: once loaded and, on the
     * user's own wall, again after each medal the server says was reached.
     */
    public static Subscription loadMedals(Context context, int boxId, MedalService service,
                                          Action1<List<MedalInfo>> onNext, Action1<Throwable> onError) {
        // The int box id is widened and compared with the account's long user id.
        final boolean own = boxId == AccountManager.getInstance().getUserId();
        // zip waits for both requests, and a failure of either goes to onError with no wall shown.
        // On the user's own wall, scan emits the merged list first and then again after each push,
        // and the stream stays open until release or unsubscribe. Another user's wall completes
        // after a single list.
        return Observable.zip(ServerApi2.getMedals(), ServerApi2.getUserAchievements(boxId),
                (MedalRsp medals, MedalAchievementRsp progress) -> merge(medals.achievements, progress.achievements, own))
                .concatMap(medals -> own ? service.reached.scan(medals, MedalService::onReached) : Observable.just(medals))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    public static Subscription requestMedals(Context context, int boxId, MedalService service,
                                             Action1<List<MedalInfo>> onNext, Action1<Throwable> onError) {
        return loadMedals(context, boxId, service, onNext, onError);
    }

    /**
     * The wall as MedalActivity lists it: a header entry (id 0, state true) and the medals held,
     * then a header (state false) and the others; a section with no medal has no header.
     */
    public static List<MedalInfo> buildDisplayList(List<MedalInfo> medals) {
        List<MedalInfo> list = new ArrayList<>();
        // Two passes over the medals, held ones first; within a section, medals keep their input
        // order.
        for (boolean held : new boolean[]{true, false}) {
            List<MedalInfo> section = new ArrayList<>();
            for (MedalInfo medal : medals) {
                if (medal.state == held) {
                    section.add(medal);
                }
            }
            if (!section.isEmpty()) {
                // The header is a fresh MedalInfo with only its state and the section's name set.
                MedalInfo header = new MedalInfo();
                header.state = held;
                header.setName(com.duowan.zaltalix.util.AppContext.getApplication()
                        .getString(held ? R.string.medal_section_held : R.string.medal_section_not_held));
                list.add(header);
                list.addAll(section);
            }
        }
        return list;
    }

    /**
     * Puts the user's new progress on a medal of their own wall: held from level 1, and ready to
     * rise only while the points reach a further level.
     */
    public static void updateAchievement(MedalInfo medal, Achievement achievement) {
        medal.achievement = achievement;
        // Example: lvs has three entries, currentLv is 1, currentPoint is 120 and lvs.get(1) needs
        // 100 points, so the medal is held and updateAble. With currentLv 3 the size check fails
        // first, so a medal at its top level is never updateAble and get is not reached.
        medal.state = achievement.currentLv >= 1;
        medal.updateAble = achievement.currentLv < medal.getLvs().size()
                && achievement.currentPoint >= medal.getLvs().get(achievement.currentLv).getPoint();
    }

    private static List<MedalInfo> merge(List<MedalInfo> medals, List<Achievement> progress, boolean own) {
        List<MedalInfo> wall = new ArrayList<>();
        // Null lists count as empty. The response's own medal objects are changed and returned,
        // not copied.
        for (MedalInfo medal : medals == null ? new ArrayList<MedalInfo>() : medals) {
            for (Achievement achievement : progress == null ? new ArrayList<Achievement>() : progress) {
                if (achievement.id == medal.getId()) {
                    // If several achievements carry the medal's id, the last one decides. A medal
                    // with no achievement keeps the state and updateAble the response gave it.
                    updateAchievement(medal, achievement);
                }
            }
            // On another user's wall, nothing is ever updateAble.
            medal.updateAble = own && medal.updateAble;
            wall.add(medal);
        }
        return wall;
    }

    private static List<MedalInfo> onReached(List<MedalInfo> medals, AchievementReachedInfo info) {
        for (MedalInfo medal : medals) {
            // A medal without progress counts as level 0, so any push for it with lv 1 or more
            // marks it.
            int level = medal.achievement == null ? 0 : medal.achievement.currentLv;
            // Example: with currentLv 2, a push with lv 3 sets updateAble, while lv 2 changes
            // nothing. state and achievement stay as they were.
            if (medal.getId() == info.id && info.lv > level) {
                medal.updateAble = true;
            }
        }
        return medals;
    }
}
