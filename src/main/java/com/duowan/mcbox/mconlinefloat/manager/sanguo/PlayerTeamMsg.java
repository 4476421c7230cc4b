/*
 * Keeps team seating for three camps plus an unassigned list. Each of wei, shu and wu is built
 * with three empty SelectTeamMsg placeholders, so a seat is free when its entry has an empty
 * client id, while none grows freely. setTeam first clears the player out of every list through
 * remove and then places it, and remove finds the player through SelectTeamMsg equality, which
 * compares client ids only.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import java.util.ArrayList;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PlayerTeamMsg
{
    public List<SelectTeamMsg> none = new ArrayList<>();
    public List<SelectTeamMsg> wei = new ArrayList<>();
    public List<SelectTeamMsg> shu;
    public List<SelectTeamMsg> wu;

    private void init()
    {
        // wei already holds an empty list from its field initializer, while shu and wu are created
        // here, so init must run before either of them is used.
        initTeam(wei);
        shu = new ArrayList<>();
        initTeam(shu);
        wu = new ArrayList<>();
        initTeam(wu);
    }

    // 每个队伍有三个空位
    private void initTeam(List<SelectTeamMsg> msgs)
    {
        msgs.add(new SelectTeamMsg());
        msgs.add(new SelectTeamMsg());
        msgs.add(new SelectTeamMsg());
    }

    public PlayerTeamMsg()
    {
        init();
    }

    /**
     * 从所有队伍中删除指定用户
     */
    void remove(SelectTeamMsg msg)
    {
        if (none.contains(msg))
        {
            // List.remove(Object) drops only the first entry equal to msg, which shrinks none.
            none.remove(msg);
        }

        if (wei.contains(msg))
        {
            int index = wei.indexOf(msg);
            // Swapping in a fresh placeholder instead of removing keeps each camp at exactly three
            // entries, so positions 0 to 2 stay valid.
            wei.set(index, new SelectTeamMsg());
        }

        if (shu.contains(msg))
        {
            int index = shu.indexOf(msg);
            shu.set(index, new SelectTeamMsg());
        }

        if (wu.contains(msg))
        {
            int index = wu.indexOf(msg);
            wu.set(index, new SelectTeamMsg());
        }
    }

    /**
     * 加入或者切换队伍，目标位置已被占用时不加入
     *
     * @return 总是 false
     */
    boolean setTeam(int team, int position, SelectTeamMsg msg)
    {
        // Only positions up to 2 pass; a negative position reaches get and throws
        // IndexOutOfBoundsException for teams 1 to 3, team 0 ignores position, and any team
        // outside 0 to 3 changes nothing.
        if (position <= 2)
        {
            //首先删除所有队伍中的指定用户
            if (team == 0)
            {
                // Removing first keeps the player from holding a camp seat and an unassigned entry
                // at the same time.
                remove(msg);
                none.add(msg);
            }

            //加入或者切换到魏队伍
            if (team == 1)
            {
                // A seat counts as taken when its client id is non-empty, and this check runs
                // before remove, so a player re-picking their own seat (say wei seat 1) leaves
                // every list unchanged.
                if (!org.apache.commons.lang3.StringUtils.isEmpty(wei.get(position).clientId)) return false;
                remove(msg);
                wei.set(position, msg);
            }

            //加入或者切换到蜀队伍
            if (team == 2)
            {
                if (!org.apache.commons.lang3.StringUtils.isEmpty(shu.get(position).clientId)) return false;
                remove(msg);
                shu.set(position, msg);
            }

            //加入或者切换到吴队伍
            if (team == 3)
            {
                if (!org.apache.commons.lang3.StringUtils.isEmpty(wu.get(position).clientId)) return false;
                remove(msg);
                wu.set(position, msg);
            }
        }
        return false;
    }
}
