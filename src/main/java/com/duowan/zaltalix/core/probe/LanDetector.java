/*
 * Polls the local game port from a background thread and posts a LanStateEvent whenever it decides
 * a LAN session was entered or left. start2 resets the shared state and spawns the thread; stop
 * clears the running flag, so the thread exits after its current round. Changes are judged from
 * the length of the reply to a fixed probe packet, and failed rounds are counted before a leave is
 * posted.
 */
package com.duowan.zaltalix.core.probe;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.regex.Pattern;

/**
 * 检测是否可以连接到游戏内网
 */
public class LanDetector {

	private static LanDetector instance = new LanDetector();
	public static final byte[] PROBE_PACKET = new byte[] { 1, 0, 0, 0, 0, 0, 0,
			8, -124, 0, -1, -1, 0, -2, -2, -2, -2, -3, -3, -3, -3, 0x12, 0x34,
			0x56, 0x78 };
	private Point lastSample;
	private boolean inLan = false;
	private boolean running = false;
	/**
	 * 是否在等待“离开”事件
	 */
	private boolean waitingForLeave = false;
	private int missCount = 0;
	/**
	 * Loop rounds, each sleeping at least one second; once more have passed with no state ever
	 * seen, the one-time startup leave event may fire.
	 */
	private final int maxIdle = 30;

	private final Pattern pattern;

	private LanDetector() {
		pattern = Pattern.compile("(.*);(.*);(.*);(.*);(.*);(.*);(.*);");
	}

	public static LanDetector getInstance() {
		return instance;
	}

	/**
	 * 启动一个线程
	 * <P>
	 * 每秒向本机19132端口发送一个探测包，根据返回报文的长度判断是进入还是离开了局域网游戏
	 */
	public void start2() {
		if (!running) {
			missCount = 0;
			inLan = false;
			running = true;
			waitingForLeave = true;
			lastSample = null;
			// Drops any earlier sticky LanStateEvent so subscribers do not see the previous
			// session's state.
			org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(LanStateEvent.class);
			new Thread() {
				@Override
				public void run() {
					byte[] buf = new byte[1024];
					DatagramSocket socket = null;
					int iterCount = 0;
					try {
						socket = new DatagramSocket();
						// A receive with no reply within one second throws and is counted as a
						// miss below.
						socket.setSoTimeout(1000 * 1);
						while (running) {
							iterCount++;
							try {
								// 发送探测包
								Thread.sleep(1000);
								socket.send(new DatagramPacket(PROBE_PACKET,
										PROBE_PACKET.length, InetAddress
												.getByName("127.0.0.1"), 19132));
								Thread.sleep(10);
								DatagramPacket probePacket = new DatagramPacket(
										buf, buf.length);
								socket.receive(probePacket);
								// Replies longer than 33 bytes mean entered, exactly 33 bytes mean
								// left; other lengths, or a length matching the current state,
								// change nothing.
								if (!inLan && probePacket.getLength() > 33) {
									missCount = 0;

									inLan = true;
									com.a.a.b_2.b("enter");
									EventBusHelper.post(new LanStateEvent(true));

								} else if (inLan && probePacket.getLength() == 33) {
									missCount = 0;

									inLan = false;

									com.a.a.b_2.b("leave");
									EventBusHelper.post(new LanStateEvent(false));
								}
							} catch (Exception e) {
								// 失败，设置false
								if (missCount <= 3) {
									missCount++;
								} else if (inLan
										|| (waitingForLeave && iterCount > maxIdle)) {
									missCount = 0;

									inLan = false;
									waitingForLeave = false;
									com.a.a.b_2.b("leave");
									EventBusHelper.post(new LanStateEvent(false));
								}
							}
						}
					} catch (SocketException e) {
						e.printStackTrace();
						running = false;
						StatReporter.reportNetEvent("hc_socket");
					} finally {
						if (socket != null)
							socket.close();
						running = false;
					}
				}
			}.start();
		}
	}

	public void stop() {
		missCount = 0;
		running = false;
		lastSample = null;
	}

	public static class Point {
		public int first;
		public int second;

		@Override
		public boolean equals(Object o) {
			if (o instanceof Point) {
				Point p = (Point) o;
				return p.first == first && p.second == second;
			} else {
				return false;
			}
		}
	}

    /**
     * 探测到进入或离开局域网
     */
    public static class LanStateEvent {
        public boolean entered;

        public LanStateEvent(boolean entered) {
            this.entered = entered;
        }
    }
}
