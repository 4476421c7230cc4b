/*
 * Stand-in for the Netcraft game's cheat check (com.next.netcraft.security.CheatChecker), a part
 * of the game's library that is not in this checkout. Off the main thread it looks through the
 * running processes (/proc/<pid>/cmdline) for a known memory-editing tool and hands the game the
 * name it found, or "" when none runs.
 */
package com.next.netcraft.security;

import android.os.AsyncTask;

import com.next.netcraft.NCNativeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class CheatChecker extends AsyncTask<Void, Void, String> {
    private static final String[] TOOLS = {"catch_.me_.if_.you_.can_", "com.cih.game_cih", "org.sbtools.gamehack"};

    @Override
    protected String doInBackground(Void... params) {
        File[] processes = new File("/proc").listFiles();
        if (processes == null) {
            return "";
        }
        for (File process : processes) {
            String command = read(new File(process, "cmdline"));
            for (String tool : TOOLS) {
                if (command.startsWith(tool)) {
                    return tool;
                }
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String tool) {
        NCNativeActivity.setIsCheatAppRunning(tool);
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[256];
            int n = in.read(buffer);
            return n <= 0 ? "" : new String(buffer, 0, n, StandardCharsets.UTF_8);
        } catch (IOException | SecurityException e) {
            return "";
        }
    }
}
