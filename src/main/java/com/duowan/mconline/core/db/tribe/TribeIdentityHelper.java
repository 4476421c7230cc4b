/*
 * Looks up a box id in a member list and returns that member's identity code, or
 * TribeMember.TRIBE_NOTHING when the id is absent.
 */
package com.duowan.mconline.core.db.tribe;

import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeMember;

import java.util.List;

/**
 * A user's identity in a tribe from its members: 0 owner, 1 member, 2 manager, -1 not a member.
 */
public class TribeIdentityHelper {

    public static int getIdentity(long boxId, List<TribeMember> members) {
        for (TribeMember member : members) {
            // The first matching member wins; a null list throws.
            if (member.getBoxId() == boxId) {
                return member.getIdentity();
            }
        }
        return TribeMember.TRIBE_NOTHING;
    }

    public static int getRole(long boxId, List<TribeMember> members) {
        // Same as getIdentity.
        return getIdentity(boxId, members);
    }
}
