/*
 * Groups per-player kill statistics into three maps named wu, shu and wei, each value a nested
 * record of kill and death totals, combo count and avatar URL.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import java.util.HashMap;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
class KillMsg {
    /**
     * Inside this class KillInfo resolves to the nested type below, not the package-level
     * KillInfo, so these values hold counts rather than killer and dead strings.
     */
    HashMap<String, KillInfo> wu;
    HashMap<String, KillInfo> shu;
    HashMap<String, KillInfo> wei;


    @Keep
    @KeepClassMembers
    static class KillInfo {
        int kill;
        int dead;
        int comboCount;          //连杀数
        String avatarUrl;

        /**
         * Only the avatar URL is set here; kill, dead and comboCount start at zero by Java field
         * defaults.
         */
        public KillInfo(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }

}
