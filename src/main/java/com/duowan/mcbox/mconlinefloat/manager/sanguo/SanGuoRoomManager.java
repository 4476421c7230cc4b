/*
 * Handles the room before a round starts. A client asks the host for the current state with
 * RoomStateQuery; the host answers with RoomStateMsg and republishes the seats. Answers reach
 * callers of queryRoomState through a PublishSubject. On the host it also collects
 * PlayerReportJoin messages into the joined set that SanGuoManager passes to the round.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The room before a round: a player who comes in asks the host what the room is doing (a guest
 * may take a seat unless a round is starting or on), and a player who confirmed his seat reports
 * that he joins the round (PlayerReportJoin); the host keeps who joined (PlayerRecords).
 */
public class SanGuoRoomManager {

    private static final SanGuoRoomManager INSTANCE = new SanGuoRoomManager();

    /**
     * Each answer addressed to this client is pushed here. A PublishSubject only delivers answers
     * that arrive while someone is subscribed.
     */
    private final PublishSubject<String> roomStates = PublishSubject.create();
    /**
     * The host's joined players. start replaces it, so reports from a previous round are dropped.
     */
    private PlayerRecords joined = new PlayerRecords();

    @Keep
    @KeepClassMembers
    static class RoomStateQuery {
        String clientId;

        RoomStateQuery(String clientId) {
            this.clientId = clientId;
        }
    }

    @Keep
    @KeepClassMembers
    static class RoomStateMsg {
        String clientId;
        String state;

        RoomStateMsg(String clientId, String state) {
            this.clientId = clientId;
            this.state = state;
        }
    }

    public static SanGuoRoomManager getInstance() {
        return INSTANCE;
    }

    /** True when the host answers that the room is choosing its kingdoms. */
    public static Observable<Boolean> queryRoomState() {
        // Uses the first answer and errors after 10 seconds without one. Every state except
        // "countDown" and "start" maps to true, so "selectTeam", "end" and "" all allow taking a
        // seat.
        return INSTANCE.roomStates.take(1).timeout(10, TimeUnit.SECONDS)
                .map(state -> !"countDown".equals(state) && !"start".equals(state))
                .doOnSubscribe(() -> MessageBus.getInstance().post(new RoomStateQuery(GameContext.clientId)));
    }

    /** The player keeps his seat and joins the next round. */
    public void confirmTeam() {
        MessageBus.getInstance().post(new PlayerReportJoin(GameContext.clientId));
    }

    /** Who joined the round (host). */
    public Set<String> getJoined() {
        // Returns a copy, so callers cannot change the host's set.
        return new HashSet<>(joined.datas);
    }

    void start() {
        joined = new PlayerRecords();
        MessageBus.getInstance().subscribe(RoomStateMsg.class, m -> {
            // Answers to other clients' queries are ignored.
            if (GameContext.clientId.equals(m.clientId)) {
                roomStates.onNext(m.state);
            }
        });
        if (GameContext.isHost()) {
            MessageBus.getInstance().subscribe(RoomStateQuery.class, q -> {
                // Answers with the host's own current state, then republishes the seats so the
                // newcomer gets the seat table too.
                MessageBus.getInstance().send(new RoomStateMsg(q.clientId, SanGuoManager.getInstance().getState()));
                SanGuoSeatManager.getInstance().publish();
            });
            // A set, so a player who reports twice is counted once.
            MessageBus.getInstance().subscribe(PlayerReportJoin.class, m -> joined.datas.add(m.clientId));
        }
    }

    void stop() {
        MessageBus.getInstance().unsubscribe(RoomStateMsg.class);
        MessageBus.getInstance().unsubscribe(RoomStateQuery.class);
        MessageBus.getInstance().unsubscribe(PlayerReportJoin.class);
    }
}
