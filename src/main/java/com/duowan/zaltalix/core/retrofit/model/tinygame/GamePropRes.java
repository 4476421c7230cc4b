/*
 * Response wrapper holding a status code, a message and a list of props, with lookups by prop id
 * on that list.
 */
package com.duowan.zaltalix.core.retrofit.model.tinygame;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GamePropRes {
    public int code;
    public List<GameProp> data;
    public String message;

    /**
     * Linear scan that returns the first prop whose int propsId, widened to long, equals type. It
     * returns null for null or empty data or when nothing matches.
     */
    public GameProp getGameProp(long type) {
        if (data == null || data.size() == 0) {
            return null;
        }
        for (GameProp prop : data) {
            if (prop.propsId ==type) {
                return prop;
            }
        }
        return null;
    }

    /**
     * 是否已经下架
     */
    public boolean isUnShelve(long type){
        // A prop that isn't in the list counts as still shelved; only a prop that is found and has
        // status 0 gives true.
        GameProp prop = getGameProp(type);
        boolean unShelve = prop!=null && prop.status == 0;
        return unShelve;
    }
}
