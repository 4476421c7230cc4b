package com.duowan.mcbox.mconline.utils;

import android.content.Context;
import android.content.Intent;

import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;

/**
 * Opens screens for the pages that link to them. A member whose screen is not yet in the build
 * is added here by the piece of work that brings the screen in.
 */
public class IntentNavigator {

    public static void toLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
