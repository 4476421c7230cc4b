/*
 * Copies a FeedbackUserInfo's id and nickname onto a FeedbackAgent under fixed keys. The caller
 * fills the info object, then calls attachUserInfo before the agent sends feedback.
 */
package com.duowan.mcbox.feedback;

import com.umeng.fb.FeedbackAgent;

/**
 * Ties the feedback the user sends to the user: attaches the user's id and nickname to a
 * FeedbackAgent, so each feedback can be traced back to its account.
 */
public class FeedbackHelper {

    /**
     * The user info a feedback carries.
     */
    public static class FeedbackUserInfo {
        private String userId;
        private String nickName;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * Writes the two values under the keys "user_id" and "nick_name". A field that was never set
     * returns null from its getter, and that value is passed on as it is.
     */
    public static void attachUserInfo(FeedbackAgent agent, FeedbackUserInfo userInfo) {
        agent.putUserInfo("user_id", userInfo.getUserId());
        agent.putUserInfo("nick_name", userInfo.getNickName());
    }
}
