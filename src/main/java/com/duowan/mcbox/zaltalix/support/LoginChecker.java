/*
 * Thin wrappers over UserSession: isLoggedIn and isSessionValid both return whether the session is
 * connectable, and checkLoggedIn also opens LoginActivity from the given context when it is not.
 */
package com.duowan.mcbox.zaltalix.support;

import android.content.Context;
import android.content.Intent;

import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.zaltalix.core.cache.UserSession;

public class LoginChecker {

    public static boolean isLoggedIn() {
        return UserSession.getInstance().isConnectable();
    }

    public static boolean checkLoggedIn(Context context) {
        if (!UserSession.getInstance().isConnectable()) {
            context.startActivity(new Intent(context, LoginActivity.class));
            // Returns false right after starting the login screen; the caller does not wait for
            // its outcome.
            return false;

        }
            return true;
    }

    public static boolean isSessionValid(){
        return UserSession.getInstance().isConnectable();
    }

    public static boolean isVisitor(){
        return UserSession.getInstance().isVisitor();
    }


}
