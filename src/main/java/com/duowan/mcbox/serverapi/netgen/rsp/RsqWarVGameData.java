/*
 * Holds a war-vocation match snapshot: a status, time and a per-player list with kill streak
 * flags. It does not extend `BaseRsp`. Only the outer fields are marked `@Expose`.
 */
package com.duowan.mcbox.serverapi.netgen.rsp;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RsqWarVGameData {

    @Expose
    public List<info> players = null;

    @Expose
    public int status = -1;
    @Expose
    public int time = 0;

    /**
     * A non-static inner class whose instances are tied to an enclosing `RsqWarVGameData`.
     * Defaults of -1 for `group`, `killerId` and `beKillerId` mark values that were never set.
     */
    public class info {
        public int id = 0;
        public int killed = 0;
        public int beKilled = 0;
        public int group = -1;   // 1.红  2.蓝
        public int manslaughter = 0;  //是否误杀
        public int status = 1;    // 1 存活  2. 死亡
        public int maxMultiKill = 0; // 最大连杀
        /**
         * Kept alongside `maxMultiKill`, which holds the peak streak. This field holds a separate
         * running count.
         */
        public int killedCount = 0;
        public boolean isFirstBlood = false; //一血
        public boolean isDoubleKilled = false; //双杀
        public boolean isThreeKilled = false; //三杀
        public boolean isSuper = false; //超神
        public boolean isEndKiller = false; //终结
        public boolean isBigKilled = false; //大杀特杀
        public boolean isNoCanBlock = false;
        /**
         * The ids of the player's killer and of the one killed start at -1, meaning no one yet.
         */
        public int killerId= -1;
        public int beKillerId = -1;

    }
    
}
