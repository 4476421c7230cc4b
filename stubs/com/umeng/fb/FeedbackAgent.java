// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent), which no registry serves.
// A plain stand-in with no feedback server: the feedback screen is a dialog showing the welcome
// text with a text box, and what the user writes is kept on the device (SharedPreferences),
// together with the user info attached to the agent.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackAgent {
    private static final String PREFS_NAME = "umeng_feedback";

    private final Context context;
    private String welcomeInfo;
    private final Map<String, String> userInfo = new LinkedHashMap<String, String>();

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void setWelcomeInfo(String welcomeInfo) {
        this.welcomeInfo = welcomeInfo;
    }

    /**
     * Attaches a piece of user info (such as the user's id or nickname) to the feedback this agent
     * sends; a null value removes it.
     */
    public void putUserInfo(String key, String value) {
        if (value == null) {
            userInfo.remove(key);
        } else {
            userInfo.put(key, value);
        }
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * Turns off voice feedback. The stand-in's screen takes text only, so there is nothing to do.
     */
    public void closeAudioFeedback() {
    }

    public void startFeedbackActivity() {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setMessage(welcomeInfo)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveFeedback(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void saveFeedback(String text) {
        if (text.trim().length() == 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt("count", 0);
        SharedPreferences.Editor editor = prefs.edit()
                .putString("feedback_" + count, text)
                .putLong("time_" + count, System.currentTimeMillis());
        for (Map.Entry<String, String> entry : userInfo.entrySet()) {
            editor.putString("user_" + count + "_" + entry.getKey(), entry.getValue());
        }
        editor.putInt("count", count + 1).apply();
    }
}
