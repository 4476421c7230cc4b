/*
 * Plain record of a user profile in snake_case fields: names, description and images, follower and
 * post counts, location, verification, and the latest status as a nested StatusBean.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

public class WBUserInfo {
    public String avatar_large;
    public String description;
    public String domain;
    public int followers_count;
    public int friends_count;
    public String gender;
    public long id;
    public String name;
    public String profile_image_url;
    public String province;
    public String screen_name;
    public int statuses_count;
    public boolean allow_all_act_msg;
    public boolean allow_all_comment;
    public int bi_followers_count;
    public String city;
    /**
     * created_at is kept as a raw string, and nothing here parses it into a date.
     */
    public String created_at;
    public int favourites_count;
    public boolean follow_me;
    public boolean following;
    public boolean geo_enabled;
    public String location;
    public int online_status;
    public StatusBean status;
    public String url;
    public boolean verified;
    public String verified_reason;

    public static class StatusBean {
        /**
         * annotations and geo are untyped, so their contents must be cast or inspected where they
         * are used.
         */
        public List<?> annotations;
        public int comments_count;
        public String created_at;
        public boolean favorited;
        public Object geo;
        public long id;
        public String in_reply_to_screen_name;
        /**
         * The reply ids are held as strings, while the status id itself is a long.
         */
        public String in_reply_to_status_id;
        public String in_reply_to_user_id;
        public String mid;
        public int reposts_count;
        public String source;
        public String text;
        public boolean truncated;
    }
}
