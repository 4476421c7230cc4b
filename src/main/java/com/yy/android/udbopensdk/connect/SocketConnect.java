/*
 * Opens a TCP socket to a login server on a background thread and hands the connected socket, with
 * the caller's params and callback, to a SocketThread. The public connect first rejects a request
 * whose repeat-check key was recorded less than 60 seconds ago. It then picks a target: the
 * releaseAddress_LOL entries when that array is set, tried through connect_lol before falling back
 * to the host name; otherwise the host name on Wi-Fi or the fixed IP list off Wi-Fi, optionally
 * after an HTTP DNS lookup. Each attempt is reported through DataReport, and a failed attempt
 * recurses to the next entry using the shared curCon, curripaddressindex and isDNS fields. A final
 * failure removes the repeat entry and calls onFail.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.sdkServices.SharedPreferencesHelper;
import com.yy.android.tools.ErrorCode;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.HTTPDNSHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * The single constant INSTANCE owns the mutable fields below, so every caller shares one repeat
 * map and one set of retry indices.
 */
public enum SocketConnect {
    INSTANCE;

    private static final String TAG = "SocketConnect";
    /**
     * In seconds; it is compared against elapsed milliseconds divided by 1000.
     */
    private static final int REPEAT_TIME_INTERVAL = 60;

    private static String releaseAddress = "sdk-login.example";
    private static int releasePort = 80;
    /**
     * Entries are "host" or "host:port". When the array is non-null and non-empty, it takes
     * precedence over every other target.
     */
    public static String[] releaseAddress_LOL;
    
    /**
     * Parallel to releasePorts and indexed by curCon; used off Wi-Fi and for retries after a
     * failed attempt.
     */
    private static String[] releaseIp = new String[] { "203.0.113.107", "203.0.113.108" };
    private static int[] releasePorts = new int[] { 80, 80 };

    /**
     * When true, the target IP comes from HTTPDNSHelper's callback before any connect is made.
     */
    public static boolean openhttpsdns = false;

    /**
     * In seconds, multiplied by 1000 for Socket.connect; a value of 0 gives Socket's infinite
     * timeout.
     */
    public int connnettimeout = 60;

    /**
     * Maps each repeat-check key to the time its request started, in milliseconds. Only the
     * failure paths here remove an entry.
     */
    private Map<String, Long> connectMap = new HashMap<>();
    private int curCon = 0;

    /**
     * A mutable holder, so the anonymous DNS listener can set ip and port through a final
     * reference.
     */
    private class IPinfo {
        public String ip;
        public int port;

        public boolean isEmpty() {
            if (ip == null || ip.length() <= 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Decides whether a host is a name that needs DNS resolution. A name such as a domain gives
     * true, while a dotted IPv4 literal starts with a digit and gives false. The content must be
     * non-empty, because charAt(0) throws on an empty string.
     */
    public static boolean firstIsChar(String content) {
        char element = content.charAt(0);
        if ((element >= 'A' && element <= 'Z') || (element >= 'a' && element <= 'z'))
            return true;
        return false;
    }

    private boolean isContain(ISocketParams socketParams) {
        String key = socketParams.toString4RepeatChecking();
        return connectMap.containsKey(key);
    }

    public void newconnect() {

    }


    /**
     * Example: a request whose key was stored at t=0 and repeated at t=30000 ms gives 30 < 60, so
     * onFail(-120) is called on the caller's thread and no thread starts. At t=60000 ms the value
     * is 60, which is not below the limit, so the request proceeds.
     */
    public void connect(final ISocketParams params, final ISocketCallBack callBack, final long linked) {
        long curtimes = System.currentTimeMillis();
        if (isContain(params)) {
            long repeateTimes = (curtimes - connectMap.get(params.toString4RepeatChecking())) / 1000;
            if (repeateTimes < REPEAT_TIME_INTERVAL) {
                callBack.onFail(ErrorCode.get(-120));
                return;
            }
        }
        // Both retry indices are reset here because the recursive attempts below advance these
        // shared fields.
        curCon = 0;
        curripaddressindex = 0;
        // The time is recorded before the outcome is known, so an in-flight request also blocks
        // duplicates.
        connectMap.put(params.toString4RepeatChecking(), curtimes);
        // The blocking DNS and connect work runs off the caller's thread, so callbacks arrive on
        // this thread or on threads it starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // realAddress is freshly created, so its ip is null and the isEmpty checks at the
                // direct branches below pass.
                final IPinfo realAddress = new IPinfo();
                realAddress.port = releasePort;
                if (releaseAddress_LOL == null || releaseAddress_LOL.length <= 0) {
                    if (!openhttpsdns) {
                        // On Wi-Fi the host name is used and resolved later in connect. Otherwise
                        // the first fixed IP and its port are used.
                        if (CommonUtils.isWifiConnected()) {
                            if (realAddress.isEmpty()) {
                                realAddress.ip = releaseAddress;
                            }
                            connect(params, realAddress.ip, realAddress.port, callBack, linked);
                        } else {
                            if (realAddress.isEmpty()) {
                                realAddress.ip = releaseIp[curCon];
                                realAddress.port = releasePorts[curCon];
                            }
                            connect(params, realAddress.ip, realAddress.port, callBack, linked);
                        }
                    } else {
                        // The connect happens inside addTopIp, on whatever thread HTTPDNSHelper
                        // calls it from.
                        HTTPDNSHelper.getIPFromHTTP(new HTTPDNSHelper.AddTopIpListener() {

                            @Override
                            public void addTopIp(String ip, long time) {
                                System.out.println("ip:" + ip + " ,time:" + time);
                                realAddress.ip = ip;
                                // This suffix is appended to the report event name, giving
                                // "socketconnect_httpdns".
                                isDNS = "_httpdns";
                                if (CommonUtils.isWifiConnected()) {
                                    // The fallbacks apply only when the HTTP DNS result was null
                                    // or empty.
                                    if (realAddress.isEmpty()) {
                                        realAddress.ip = releaseAddress;
                                    }
                                    connect(params, realAddress.ip, realAddress.port, callBack, linked);
                                } else {
                                    if (realAddress.isEmpty()) {
                                        realAddress.ip = releaseIp[curCon];
                                        realAddress.port = releasePorts[curCon];
                                    }
                                    connect(params, realAddress.ip, realAddress.port, callBack, linked);
                                }
                            }
                        });
                    }
                } else {
                    if (realAddress.isEmpty()) {
                        // Example: "host:8080" gives ip "host" and port 8080. With "host:8", the
                        // port stays releasePort because the port text must be longer than one
                        // character. A non-numeric port makes Integer.parseInt throw
                        // NumberFormatException, which is not caught here.
                        String iport = releaseAddress_LOL[curripaddressindex];
                        realAddress.ip = iport.split(":")[0];
                        if (iport.split(":").length >= 2) {
                            String portn = iport.split(":")[1];
                            if (portn != null && portn.length() > 1) {
                                realAddress.port = Integer.parseInt(portn);
                            }
                        }
                    }
                    connect_lol(params, realAddress.ip, realAddress.port, callBack, linked);
                }
            }
        }).start();

    }

    //开始连接
    private void connect(final ISocketParams params, String host, int port, final ISocketCallBack callBack, final long linked) {
        // In debug mode the host and port arguments are ignored and UdbConfig's debug address is
        // used. In release mode a letter-initial host is resolved and the first returned address
        // is taken. On success the socket goes to a new SocketThread; on an IOException the
        // finally block either recurses to the next fixed IP or fails the request.
        LogUtil.i(TAG, "connect");
        long starttimes = System.currentTimeMillis();
        boolean isContinue = true;
        Boolean isok = true;
        String reason = "";
        String address = "";
        Socket socket = null;
        try {
            if (UdbConfig.INSTANCE.isDebug()) {
                int port_test = UdbConfig.INSTANCE.getDebugPort();
                String addressTest = UdbConfig.INSTANCE.getDebugAddress();
                address = addressTest;
                LogUtil.i(TAG, "socket.isConnected(test) , address = %s, port = %s", address, port_test);
                socket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(address, port_test);
                socket.connect(socketAddress, connnettimeout * 1000);
            } else {// 上线环境
                LogUtil.e(TAG, "socket.isConnected(online) , address = %s, port = %s", host, port);
                if (firstIsChar(host)) {
                    // The tag makes the report event "socketconnect_dns".
                    isDNS = "_dns";
                    InetAddress[] addArr = InetAddress.getAllByName(host);

                    if (addArr != null && addArr.length > 0) {
                        InetAddress nameAddress = addArr[0];
                        String ipaddress = nameAddress.getHostAddress();
                        address = ipaddress;
                    } else {
                        isContinue = false;
                    }
                } else {
                    address = host;
                }
                if (isContinue) {
                    socket = new Socket();
                    SocketAddress socketAddress = new InetSocketAddress(address, port);
                    // Blocks for up to connnettimeout seconds and throws an IOException on timeout
                    // or refusal.
                    socket.connect(socketAddress, connnettimeout * 1000);
                    InetAddress nameAddress = socket.getInetAddress();
                    String hostname = nameAddress.getHostName();
                    String hostipaddress = nameAddress.getHostAddress();
                    LogUtil.e(TAG, "socket.isConnected(read_ipaddress!) , address = %s host=%s, port = %s"
                            , hostname, hostipaddress, port);
                }
            }

            if (isContinue) {
                LogUtil.i(TAG, "socket.isConnected() = %s", socket.isConnected());
                // The persisted value is the resolved IP, not the host name.
                SharedPreferencesHelper.saveIp(address);
                // The connected socket is handed to SocketThread; this method does not close it.
                SocketThread runnable = new SocketThread(socket, params, callBack);
                new Thread(runnable).start();
            } else {
                if (callBack != null) {
                    removeConnect(params);
                    callBack.onFail(ErrorCode.get(-122));
                }
            }
        } catch (UnknownHostException e) {
            if (UdbConfig.INSTANCE.isDebug()) {
                LogUtil.e(TAG, "connect UnknownHostException: %s} ", UdbConfig.INSTANCE.getDebugAddress());
            }
            // The outcome is decided in the finally block, which runs after either catch.
            isok = false;
            reason = e.getMessage();
        } catch (IOException e) {
            LogUtil.e(TAG, "connect IOException: {%s}", e.getMessage());
            isok = false;
            reason = e.getMessage();
        } finally {
            LogUtil.i(TAG, "connect finally: success=%s", (socket != null && !socket.isConnected() && !UdbConfig.INSTANCE.isDebug() && curCon < releaseIp.length));
            if (isok) {
                // Published only when neither catch ran.
                OpenUdbSdk.INSTANCE.currip = address;
            }
            DataReport.Report_new("socketconnect" + isDNS, linked, starttimes, System.currentTimeMillis(), "", "", "-1", "-1",
                    (isok ? "success" : "failed"), reason, address);
            //尝试下一个ip连接
            if (!isok && !UdbConfig.INSTANCE.isDebug() && curCon < releaseIp.length - 1) {
                LogUtil.i(TAG, " connect , finally  ,connect failed,try change next ip");
                // With the two-entry list, at most one retry happens. curCon 0 passes the test and
                // becomes 1, and a second failure then goes to onFail(-121).
                int lcc = curCon;
                curCon++;
                String ip = releaseIp[0];
                if (lcc < releaseIp.length) {
                    ip = releaseIp[lcc];
                }
                int nextPort = releasePorts[lcc];
                if (lcc < releasePorts.length) {
                    nextPort = releasePorts[lcc];
                }
                // The retried attempt's report uses this tag instead of the DNS tag.
                isDNS = "socketconnect_ip";
                connect(params, ip, nextPort, callBack, linked);
            } else if (!isok && callBack != null) {
                // Removing the key lets the caller try again at once instead of waiting out the 60
                // second window.
                removeConnect(params);
                callBack.onFail(ErrorCode.get(-121));
            }
        }
    }

    /**
     * The index into releaseAddress_LOL for connect_lol retries; the public connect resets it for
     * each request.
     */
    int curripaddressindex = 0;

    /**
     * A suffix for the report event name. The public connect does not reset it, so it keeps the
     * last path's value until another path sets it.
     */
    String isDNS = "_dns";

    /**
     * Frees the repeat-check key so that a later connect with the same params is not rejected with
     * -120.
     */
    public void removeConnect(ISocketParams socketParams) {
        connectMap.remove(socketParams.toString4RepeatChecking());
    }

    /**
     * Has no DNS step of its own, because InetSocketAddress resolves a host name itself. In debug
     * mode it connects through Socket(String, int), with no timeout set by this code.
     */
    private void connect_lol(final ISocketParams params, String host, int port, final ISocketCallBack callBack, final long linked) {
        LogUtil.i(TAG, "connect_lol");
        long starttimes = System.currentTimeMillis();
        Boolean isok = true;
        String reason = "";
        String address = "";
        Socket socket = null;
        try {
            if (UdbConfig.INSTANCE.isDebug()) {
                int port_test = UdbConfig.INSTANCE.getDebugPort();
                address = UdbConfig.INSTANCE.getDebugAddress();
                LogUtil.i(TAG, "socket.isConnected_lol(test) , address = %s, port = %s", address, port_test);
                socket = new Socket(address, port_test);
            } else {// 上线环境
                LogUtil.e(TAG, "socket.isConnected_lol(online) , address = %s, port = %s", host, port);
                address = host;
                socket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(host, port);
                socket.connect(socketAddress, connnettimeout * 1000);
                InetAddress inetAddress = socket.getInetAddress();
                String hostname = inetAddress.getHostName();
                String hostipaddress = inetAddress.getHostAddress();
                LogUtil.e(TAG, "socket.isConnected_lol(read_ipaddress!) , address = %s host=%s, port = %s"
                        , hostname, hostipaddress, port);
            }
            LogUtil.i(TAG, "socket.isConnected_lol() = %s", socket.isConnected());

            if (isok) {
                SharedPreferencesHelper.saveIp(address);
                SocketThread runnable = new SocketThread(socket, params, callBack);
                new Thread(runnable).start();
            }
        } catch (UnknownHostException e) {
            LogUtil.e(TAG, "connect UnknownHostException: %s} ", e.getMessage());
            isok = false;
            reason = e.getMessage();
        } catch (IOException e) {
            LogUtil.e(TAG, "connect IOException: {%s}", e.getMessage());
            isok = false;
            reason = e.getMessage();
        } finally {
            LogUtil.i(TAG, "connect finally: success=%s", (socket != null && socket.isConnected()));
            if (isok) {
                OpenUdbSdk.INSTANCE.currip = address;
            }
            DataReport.Report_new("(lol)socketconnect" + "_ip", linked, starttimes, System.currentTimeMillis(), "", "", "-1", "-1",
                    (isok ? "success" : "failed"), reason, address);
            // A connect failure in debug mode reports -121 here and clears the repeat entry. In
            // release mode the further entries are tried instead.
            if (callBack != null && !isok && UdbConfig.INSTANCE.isDebug()) {
                removeConnect(params);
                callBack.onFail(ErrorCode.get(-121));//用lol网络连接错误码
            }
            // Retries only in release mode and only when the connect failed. In debug mode
            // there is a single attempt.
            if (!isok && !UdbConfig.INSTANCE.isDebug()) {
                // Example: with three entries, retries happen while the index is 0 or 1, which
                // allows up to two more connect_lol attempts. After that, the request falls back
                // to the main host.
                if (curripaddressindex < releaseAddress_LOL.length - 1) {
                    LogUtil.i(TAG, " connect , finally  ,connect failed,try change next ip " + releaseAddress_LOL[curripaddressindex]);
                    int lcc = curripaddressindex;
                    curripaddressindex++;
                    String iport = releaseAddress_LOL[0];
                    if (lcc < releaseAddress_LOL.length) {
                        iport = releaseAddress_LOL[lcc];
                    }
                    // Uses the same "host:port" parsing as the first attempt, with releasePort as
                    // the default.
                    String ip = iport.split(":")[0];
                    int nextPort = releasePort;
                    if (iport.split(":").length >= 2) {
                        String portn = iport.split(":")[1];
                        if (portn != null && portn.length() > 1) {
                            nextPort = Integer.parseInt(portn);
                        }
                    }
                    connect_lol(params, ip, nextPort, callBack, linked);
                } else {
                    // The list is exhausted, so the main host name and port are tried through
                    // connect. That path can still retry on the fixed IPs and ends the request
                    // with onFail.
                    connect(params, releaseAddress, releasePort, callBack, linked);
                }

            }
        }
    }


}
