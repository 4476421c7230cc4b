/*
 * Response carrying a result code and a list of friend entries, each a DataEntity with avatar URL,
 * box id, nickname and relation id. No field here is marked @Expose, so a Gson set to exclude
 * unexposed fields would skip them all, while a default Gson fills them by name.
 */
package com.duowan.mcbox.serverapi.netgen;

import java.util.List;

public class NotGamingFriendListInfo {

    private int code;
    /**
     * No initializer, so it is null until set, and getData and toString yield null rather than an
     * empty list.
     */
    private List<DataEntity> data;

    public int getCode() {
        return this.code;
    }

    public List<DataEntity> getData() {
        return this.data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NotGamingFriendListInfo{code=" + this.code + ", data=" + this.data + '}';
    }

    public static class DataEntity {

        private String avatarUrl;
        private int boxId;
        private String nickName;
        private int relationId;

        public String getAvatarUrl() {
            return this.avatarUrl;
        }

        public int getBoxId() {
            return this.boxId;
        }

        public String getNickName() {
            return this.nickName;
        }

        public int getRelationId() {
            return this.relationId;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setBoxId(int boxId) {
            this.boxId = boxId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }

        @Override
        public String toString() {
            // Lists relationId first, then boxId, nickName and avatarUrl, quoting the String
            // values.
            return "DataEntity{relationId=" + this.relationId + ", boxId=" + this.boxId + ", nickName='" + this.nickName + '\''
                    + ", avatarUrl='" + this.avatarUrl + '\'' + '}';
        }
    }

}
