/*
 * Wraps the tiny-game room routes as RxJava Observables. Each static method builds its parameters
 * with ParamsBuilder, or uses ParamsBuilder.empty() when there are none, and passes a route name,
 * the parameters and a response class to ApiErrorParser.request, returning that Observable.
 * quickStart, createRoom and getUserStats chain a doOnNext check that turns a response whose code
 * is not 200 into a NetErrorException, which RxJava delivers to onError instead of onNext.
 * leaveRoom, heartbeat and cancelHeartbeat pass the BaseRsp on as received. The nested classes are
 * the shapes the responses are parsed into.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.lang.NetErrorException;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 小游戏联机房间接口封装
 */
public class NetcraftTinyGameApi {
    // lobby.miniGameHandler.yWorldQuickStart
    public static rx.Observable<NetcraftQuickStartRsp> quickStart(int type, String ywdataServerVersion) {
        return ApiErrorParser.request("lobby.miniGameHandler.yWorldQuickStart",
                new ParamsBuilder().put("roomType", type).put("version", ywdataServerVersion).build(),
                NetcraftQuickStartRsp.class).doOnNext(netcraftQuickStartRsp -> {
            // Throwing inside doOnNext ends the stream with an error, so onNext only ever sees
            // code 200; a response with code 500 reaches the subscriber as a NetErrorException
            // holding 500 and desc.
            if (netcraftQuickStartRsp.code != 200) {
                throw new NetErrorException(netcraftQuickStartRsp.code, netcraftQuickStartRsp.desc);
            }
        });
    }

    // lobby.miniGameHandler.yWorldCreateRoom
    public static rx.Observable<NetcraftCreateRoomRsp> createRoom(int type, String ywdataServerVersion) {
        return ApiErrorParser.request("lobby.miniGameHandler.yWorldCreateRoom",
                new ParamsBuilder().put("roomType", type).put("version", ywdataServerVersion).build(),
                NetcraftCreateRoomRsp.class).doOnNext(netcraftCreateRoomRsp -> {
            if (netcraftCreateRoomRsp.code != 200) {
                throw new NetErrorException(netcraftCreateRoomRsp.code, netcraftCreateRoomRsp.desc);
            }
        });
    }

    // lobby.miniGameHandler.yWorldLeaveRoom
    public static rx.Observable<BaseRsp> leaveRoom() {
        // No code check is chained here, so a non-200 BaseRsp still arrives through onNext and the
        // caller has to read its code.
        return ApiErrorParser.request("lobby.miniGameHandler.yWorldLeaveRoom", ParamsBuilder.empty(), BaseRsp.class);
    }

    // lobby.miniGameHandler.yWorldHeartbeat
    public static rx.Observable<BaseRsp> heartbeat(int roomId) {
        // Only roomId is sent, and the BaseRsp is passed through unchecked, as in leaveRoom.
        return ApiErrorParser.request("lobby.miniGameHandler.yWorldHeartbeat",
                new ParamsBuilder().put("roomId", roomId).build(),
                BaseRsp.class);
    }

    // lobby.miniGameHandler.yWorldCancelHeartbeat
    public static rx.Observable<BaseRsp> cancelHeartbeat() {
        return ApiErrorParser.request("lobby.miniGameHandler.yWorldCancelHeartbeat", ParamsBuilder.empty(), BaseRsp.class);
    }

    // lobby.miniGameHandler.yWorldUserStat
    public static rx.Observable<UserStats> getUserStats() {
        return ApiErrorParser.request("lobby.miniGameHandler.yWorldUserStat", ParamsBuilder.empty(), UserStats.class)
                .doOnNext(userStats -> {
                    if (userStats.code != 200) {
                        throw new NetErrorException(userStats.code, userStats.desc);
                    }
                });
    }

    /*
     * 以下为返回数据bean, 类成员变量名称要和服务端保持一致
     */
    @Keep
    @KeepClassMembers
    public class NetcraftQuickStartRsp extends BaseRsp {
        public int hbInterval;
        public NetcraftRspBody data;
    }

    @Keep
    @KeepClassMembers
    public class NetcraftCreateRoomRsp extends BaseRsp {
        public int hbInterval;
        public NetcraftRspBody data;
    }

    /**
     * Unlike the two room responses above, this is a static nested class, so it holds no reference
     * to an outer NetcraftTinyGameApi instance.
     */
    @Keep
    @KeepClassMembers
    public static class UserStats extends BaseRsp {
        public int hbInterval;
        public NetcraftRspBody data;
    }

    // 服务端返回关键信息
    @Keep
    @KeepClassMembers
    public class NetcraftRspBody {
        /**
         * ret and msg sit inside data, separate from the outer code and desc that the doOnNext
         * checks read.
         */
        public int ret;
        public String msg;
        public NetcraftRoomModel room;
    }

    // 服务端返回房间信息
    @Keep
    @KeepClassMembers
    public static class NetcraftRoomModel {
        public long gameid;
        public int status;
        public int roomid;
        public int type;
        public String ip;
        public int port;
        public int max_members;
        public int min_members;
        public int curr_members;
        public long starttime;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Prints one field per line. Date reads starttime as milliseconds since the epoch and
            // the format uses the default time zone, so starttime 0 prints as 1970-01-01 00:00:00
            // only when that zone is UTC.
            sb.append("gameid: ")
                    .append(gameid).append("\n")
                    .append("status: ")
                    .append(status).append("\n")
                    .append("roomid: ")
                    .append(roomid).append("\n")
                    .append("type: ")
                    .append(type).append("\n")
                    .append("ip: ")
                    .append(ip).append("\n")
                    .append("port: ")
                    .append(port).append("\n")
                    .append("max_members: ")
                    .append(max_members).append("\n")
                    .append("min_members: ")
                    .append(min_members).append("\n")
                    .append("curr_members: ")
                    .append(curr_members).append("\n")
                    .append("starttime: ")
                    .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(starttime)));
            return sb.toString();
        }
    }
}
