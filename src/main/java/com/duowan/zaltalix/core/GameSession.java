package com.duowan.zaltalix.core;

import com.duowan.groundhog.mctools.archive.util.McInstallInfoUtil;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.dispatch.Dispatcher;
import com.duowan.zaltalix.dispatch.Handler2;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.p2p.P2pManager;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.ProcessMonitor;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.state.CurrentGame;

import java.util.concurrent.TimeUnit;

public abstract class GameSession {

	d.i_2 heartbeat = null;
	d.i_2 handshakeSubscription = null;
	d.i_2 killSubscription;
	/**
	 * Game events arrive via the "onEvent" handler that start registers in the core dispatcher;
	 * end removes it.
	 */
	Dispatcher eventDispatcher = Dispatcher.create()
			.register(new Handler2("onGameEnter") {
				@Override
				public void handle(String[] args) {
					enterGame();
				}
			})
			.register(new Handler2("onGameLeave") {
				@Override
				public void handle(String[] args) {
					leaveGame();
				}
			})
			.register(new Handler2("onFloatServiceBind") {
				@Override
				public void handle(String[] args) {
					ProcessMonitor.onFloatServiceBind();
				}
			})
			.register(new Handler2("reportSelfGameInfo") {
				@Override
				public void handle(String[] args) {
					reportSelfInfo();
				}
			});

	// Runs once Minecraft is no longer running, or gives up waiting after ten ticks
	final void runWhenReady(Runnable runnable, Long times) {
		if (!LaunchHelper.isMinecraftPeRunning() || times > 10L) {
			SubscriptionUtil.cancelSubscription(this.killSubscription);
			runnable.run();
        }
    }

	private static void sendHandShakeOnTick(Long time) {
        McGameAgent.getInstance().sendHandShake();
    }

	static void bindFloatService(Long time) {
        ProcessMonitor.onFloatServiceBind();
    }

	static void recycleAgent(Long time) {
        McGameAgent.getInstance().recycle();
    }

	/**
	 * Registering "onEvent" again replaces any previous session's handler.
	 */
	public void start() {
		GameState.getInstance().setStartTime(System.currentTimeMillis());
		CoreDispatcher.getInstance().register(this.eventDispatcher.createHandler("onEvent", 1));
		LaunchHelper.ensureDefaultUsername();
		LaunchHelper.setRenderDistance(64);
		startHeartbeat();
    }

	public void reportOut(int reason) {
		com.a.a.b_2.a("=====> report out： %d", reason);
		ServerApi.reportOut(CurrentGame.getInfo().getId(), reason);
	}

	/**
	 * Cancels any pending wait first, so only the latest runnable will run. If Minecraft is
	 * running it is killed and polled every 100 ms; otherwise the runnable runs at once.
	 */
	public void stopThen(Runnable runnable) {
		SubscriptionUtil.cancelSubscription(this.killSubscription);
		if (LaunchHelper.isMinecraftPeRunning()) {
			McInstallInfoUtil.killMc(AppContext.getApplication());
			this.killSubscription = d.b_2
					.a(100L, TimeUnit.MILLISECONDS)
					.f()
					.a(d.a.b.a_2.a())
					.a(time -> runWhenReady(runnable, time));
        } else {
            runnable.run();
        }
    }

	/**
	 * Unregisters "onEvent", so later game events from native code fail quietly.
	 */
	public void end() {
		cancelHeartbeat();
		CoreDispatcher.getInstance().unregister("onEvent");
		P2pManager.getInstance().stop();
		cancelHandshake();
	}

	public void enterGame() {
		GameState.getInstance().setConnected(true);
	}

	public void leaveGame() {
		GameState.getInstance().setConnected(false);
    }

	protected void cancelHeartbeat() {
		SubscriptionUtil.cancelSubscription(this.heartbeat);
    }

	protected void startHeartbeat() {
		// Cancelling first keeps at most one heartbeat running.
		cancelHeartbeat();
		this.heartbeat = d.b_2.a(60L, TimeUnit.SECONDS).f()
				.a(d.h.d_2.c())
				.a(GameSession::recycleAgent);
    }

	protected void startFloatCheck() {
		d.b_2.b(2000L, TimeUnit.MILLISECONDS).f()
				.a(d.a.b.a_2.a())
				.a(GameSession::bindFloatService);
    }

	public void reportSelfInfo() {
		long uuid = UserSession.getInstance().getUserId();
		String token = UserSession.getInstance().getToken();
		ServerApi.reportGameInfo(CurrentGame.getInfo().getId(), uuid,
				LaunchHelper.getMpUsername(), token);
	}

	/**
	 * Passes the player limit as the reason code.
	 */
	public void stopCurrent() {
		reportOut(GameState.getInstance().getPlayerLimit());
	}

	protected void cancelHandshake() {
		SubscriptionUtil.cancelSubscription(this.handshakeSubscription);
    }

	protected void startHandshake() {
        cancelHandshake();
		// One handshake is sent immediately, then another every 2 seconds until cancelled.
		SubscriptionUtil.runOnScheduler(d.h.d_2.c(),
				McGameAgent.getInstance()::sendHandShake);
		this.handshakeSubscription = d.b_2
				.a(2L, TimeUnit.SECONDS)
				.f()
				.a(d.h.d_2.c())
				.a(GameSession::sendHandShakeOnTick);
    }
}
