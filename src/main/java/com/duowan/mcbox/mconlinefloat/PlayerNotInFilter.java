/*
 * Wraps FloatWindowController.isNotIn as an RxJava Func1, so updatePlayers can keep only players
 * whose name is not in the given list.
 */
package com.duowan.mcbox.mconlinefloat;

import com.duowan.mcbox.mconlinefloat.model.PlayerInfo;

import rx.functions.Func1;

import java.util.List;

final class PlayerNotInFilter implements Func1 {
    private final List excludedNames;

    private PlayerNotInFilter(List excludedNames) {
        this.excludedNames = excludedNames;
    }

    public static Func1 of(List list) {
        return new PlayerNotInFilter(list);
    }

    @Override
    public Object call(Object o) {
        return FloatWindowController.isNotIn(excludedNames, (PlayerInfo) o);
    }
}
