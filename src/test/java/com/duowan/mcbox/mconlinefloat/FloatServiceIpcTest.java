/*
 * Checks that the float service works when every binder call is marshalled, by wrapping both the
 * service's binder and the listener's binder so that neither side gets the local object. Calls
 * made on the proxy reach McOnlineFloatService, which talks to the lobby and the server. The
 * answers come back as callbacks on the Recorder, and the test waits for the strings it records.
 * The lobby login comes first, because the personal info is compared with the session's user id,
 * and the listener is registered before any request whose answer is awaited.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.duowan.mcbox.aidllibrary.RemoteListener;
import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The float service's binder as the overlay's process sees it: every call and every callback
 * crosses as a Parcel (through the proxies), the calls reach the lobby's FriendService and the
 * server, and the answers come back on the overlay's RemoteListener.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceIpcTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /** A binder of "another process": no local interface, so callers get the proxy. */
    static IBinder crossProcess(IBinder target) {
        // Returning null from queryLocalInterface makes the generated asInterface fall back to its
        // proxy, and onTransact hands the Parcels on to the target, so every call goes through
        // marshalling as it would between processes.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    /** The overlay's listener, recording what the service calls back. */
    static class Recorder extends RemoteListener.Stub {
        /**
         * A copy-on-write list, because callbacks may be added while the test thread streams over
         * the list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * asBinder returns this wrapper, so the listener written into a Parcel at registration is
         * read back by the service as a proxy, and its callbacks cross as Parcels too.
         */
        final IBinder remote = crossProcess(this);

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override public void onAppliedListLoaded(boolean ok, AppliedListInfo r) { calls.add("applied " + ok); }
        @Override public void onFriendListLoaded(boolean ok, FriendListInfo r) { calls.add("friends " + ok); }
        @Override public void onFriendQueried(boolean ok, QueryIsMyFriendRsp r) {
            // Null-checked because the query may answer without a response.
            calls.add("queried " + ok + " " + (r == null ? null : r.getData()));
        }
        @Override public void onResult(boolean ok, int code) { calls.add("result " + ok + " " + code); }
        @Override public void onStarted() { calls.add("started"); }
        @Override public void onErrorCode(int code) { calls.add("error " + code); }
        @Override public void onClaimerChanged(ClaimerInfo info) { calls.add("claimer " + info.getPlayerName()); }
        @Override public void onRetry() { calls.add("retry"); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onClose() { calls.add("close"); }
        @Override public void onStateChanged(boolean b) { calls.add("state " + b); }
        @Override public void onStatusUpdated(boolean ok, int userId, int state) {
            calls.add("status " + ok + " " + userId + " " + state);
        }
    }

    @Test
    public void overlayCallsCrossToTheLobbyAndBack() throws Exception {
        OverlayRoom.awaitLobbyLogin();
        long me = UserSession.getInstance().getUserId();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), McOnlineFloatService.class);
        // The binder returned by onBind is wrapped before asInterface sees it.
        IBinder binder = Robolectric.buildService(McOnlineFloatService.class, bind).create().get().onBind(bind);
        ZaltaLixFloatInterface service = ZaltaLixFloatInterface.ZaltaLixFloatStub.asInterface(crossProcess(binder));
        // Confirms that asInterface handed out the proxy and not the service's local FloatBinder.
        assertFalse(service instanceof McOnlineFloatService.FloatBinder);

        assertEquals(me, service.getPersonalInfo().getUserId());
        assertTrue(service.isFloatEnabled());

        Recorder overlay = new Recorder();
        service.registerFloatCallback(overlay);
        OverlayPeer dave = OverlayPeer.login(20301, "Dave");
        // With Dave's id, the test expects onErrorCode(0) on the listener and an onApplyFriend
        // push at Dave.
        service.reportEvent(20301, "Bob");
        StandIns.waitFor("the application's answer", 10000, () -> overlay.calls.contains("error 0"));
        StandIns.waitFor("the application at Dave", 10000,
                () -> dave.pushes.stream().anyMatch(p -> p.startsWith("onApplyFriend")));

        // Not friends yet; once Dave accepts, they are.
        service.showFloatText(String.valueOf(20301));
        StandIns.waitFor("the friend query", 10000, () -> overlay.calls.contains("queried true []"));
        JsonObject accept = new JsonObject();
        accept.addProperty("friendId", me);
        accept.addProperty("accept", 1);
        // Dave accepts through a lobby request that names the host as friendId.
        dave.request("relation.relationHandler.handleFriendApply", accept);
        service.showFloatText(String.valueOf(20301));
        StandIns.waitFor("the friend query", 10000, () -> overlay.calls.contains("queried true [20301]"));

        // An application to oneself is refused by the server, and the code comes back.
        service.reportEvent(me, "Bob");
        // The host's own id gets back any error code other than 0.
        StandIns.waitFor("the refusal", 10000,
                () -> overlay.calls.stream().anyMatch(c -> c.startsWith("error ") && !c.equals("error 0")));
        dave.close();
    }
}
