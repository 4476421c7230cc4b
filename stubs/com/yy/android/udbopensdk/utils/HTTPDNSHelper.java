/*
 * Stand-in for com.yy.android.udbopensdk.utils.HTTPDNSHelper of the YY UDB open SDK (no registry
 * serves it), written from SocketConnect (used only when SocketConnect.openhttpsdns is set): asks an
 * HTTP DNS service for the login server's address and hands it, with the time the lookup took, to
 * the listener. No HTTP DNS service exists for this app here, so the lookup finds no address and
 * reports an empty ip, which SocketConnect replaces with its usual host or address list.
 */
package com.yy.android.udbopensdk.utils;

public class HTTPDNSHelper {

    public interface AddTopIpListener {
        void addTopIp(String ip, long time);
    }

    public static void getIPFromHTTP(AddTopIpListener listener) {
        long start = System.currentTimeMillis();
        listener.addTopIp("", System.currentTimeMillis() - start);
    }
}
