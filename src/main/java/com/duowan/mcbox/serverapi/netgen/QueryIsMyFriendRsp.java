package com.duowan.mcbox.serverapi.netgen;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to "which of these users are my friends": the answer code and the ids that are friends.
 */
public class QueryIsMyFriendRsp {
    private int code = 0;
    private List<Integer> data = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Integer> getData() {
        return data;
    }
}
