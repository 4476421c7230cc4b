/*
 * Runs the Java side of one game session. start registers an onEvent handler with both
 * CoreDispatcher and MainEventDispatcher that forwards to a private table of game events, and it
 * starts a 60-second heartbeat that recycles the native agent. end undoes both registrations and
 * stops the heartbeat, the handshake polling and P2P. Subclasses drive handshakes and float
 * checks, and stopThen kills a running Minecraft and runs a callback once it has gone. The three
 * subscription fields hold the timers that must stay cancellable.
 */
package com.duowan.zaltalix.core;

import com.mojang.util.McInstallInfoUtil;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.dispatch.Dispatcher;
import com.duowan.zaltalix.dispatch.Handler2;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.mconline.core.p2p.P2pManager;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.ProcessMonitor;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.GameState;
import com.duowan.mconline.core.MainEventDispatcher;

import java.util.concurrent.TimeUnit;

public abstract class GameSession {

	rx.Subscription heartbeat = null;
	rx.Subscription handshakeSubscription = null;
	rx.Subscription killSubscription;
	/**
	 * Receives what follows onEvent. For example, native ["onEvent","onGameEnter"] reaches this
	 * table as ["onGameEnter"], whose handler needs no further arguments and calls enterGame.
	 */
	protected Dispatcher eventDispatcher = Dispatcher.create()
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
					ProcessMonitor.start();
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
		// Cancelling killSubscription first stops further ticks, so the runnable runs once.
		// Interval ticks count from 0, one every 100 ms, so the cutoff falls at about 1.2 seconds.
		if (!LaunchHelper.isMinecraftPeRunning() || times > 10L) {
			SubscriptionUtil.cancelSubscription(this.killSubscription);
			runnable.run();
        }
    }

	private static void sendHandShakeOnTick(Long time) {
        McGameAgent.getInstance().sendHandShake();
    }

	static void bindFloatService(Long time) {
        ProcessMonitor.start();
    }

	static void recycleAgent(Long time) {
        McGameAgent.getInstance().recycle();
    }

	public void start() {
		GameState.getInstance().setStartTime(System.currentTimeMillis());
		// Both dispatchers get a handler named onEvent, and registering again replaces any earlier
		// one.
		CoreDispatcher.getInstance().register(this.eventDispatcher.createHandler("onEvent", 1));
		MainEventDispatcher.getInstance().register(this.eventDispatcher.createHandler("onEvent", 1));
		LaunchHelper.ensureDefaultUsername();
		LaunchHelper.setRenderDistance(64);
		startHeartbeat();
    }

	public void reportOut(int reason) {
		com.a.a.b_2.a("=====> report out： %d", reason);
		NetLogicApi.reportPlayerLeave(com.duowan.zaltalix.core.state.GameState.getInfo().getId(), reason);
	}

	public void stopThen(Runnable runnable) {
		// Any earlier wait is cancelled, so only the latest runnable stays pending.
		SubscriptionUtil.cancelSubscription(this.killSubscription);
		if (LaunchHelper.isMinecraftPeRunning()) {
			McInstallInfoUtil.killMc(AppContext.getApplication());
			// The polling runs on the main thread, so the runnable runs there when Minecraft was
			// running; otherwise it runs at once on the caller's thread.
			this.killSubscription = rx.Observable
					.interval(100L, TimeUnit.MILLISECONDS)
					.onBackpressureDrop()
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(time -> runWhenReady(runnable, time));
        } else {
            runnable.run();
        }
    }

	public void end() {
		cancelHeartbeat();
		CoreDispatcher.getInstance().unregister("onEvent");
		MainEventDispatcher.getInstance().unregister("onEvent");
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
		// The old heartbeat is cancelled before a new one starts, so at most one runs.
		cancelHeartbeat();
		this.heartbeat = rx.Observable.interval(60L, TimeUnit.SECONDS).onBackpressureDrop()
				.observeOn(rx.schedulers.Schedulers.io())
				.subscribe(GameSession::recycleAgent);
    }

	protected void startFloatCheck() {
		// A single 2-second timer; its subscription is not kept, so end cannot cancel it.
		rx.Observable.timer(2000L, TimeUnit.MILLISECONDS).onBackpressureDrop()
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(GameSession::bindFloatService);
    }

	public void reportSelfInfo() {
		long uuid = UserSession.getInstance().getUserId();
		String token = UserSession.getInstance().getPomeloToken();
		NetLogicApi.reportPlayerJoin(com.duowan.zaltalix.core.state.GameState.getInfo().getId(), uuid,
				LaunchHelper.getMpUsername(), token);
	}

	public void stopCurrent() {
		reportOut(GameState.getInstance().getPlayerLimit());
	}

	protected void cancelHandshake() {
		SubscriptionUtil.cancelSubscription(this.handshakeSubscription);
    }

	protected void startHandshake() {
        cancelHandshake();
		// One handshake is sent at once on the io scheduler, then one every 2 seconds until it is
		// cancelled.
		SubscriptionUtil.runOnScheduler(rx.schedulers.Schedulers.io(),
				McGameAgent.getInstance()::sendHandShake);
		this.handshakeSubscription = rx.Observable
				.interval(2L, TimeUnit.SECONDS)
				.onBackpressureDrop()
				.observeOn(rx.schedulers.Schedulers.io())
				.subscribe(GameSession::sendHandShakeOnTick);
    }
}
