/*
 * Fetches a share link for one session on a background thread and hands it to a listener on the
 * main thread. doInBackground builds the request from the portal base and the URL-encoded session,
 * reads a JSON answer and returns its url only when its code is 200. Every other outcome,
 * including any exception thrown along the way, becomes null, and onPostExecute filters that null
 * out.
 */
package duowan.com.xgamesdk.async;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the game portal for the page that shares the player's session, a path on the portal such
 * as "m/share.html?id=3". The portal is the system property xgame.portal.url, or the portal's
 * host when it is not set. The listener hears only of an answer; a failure leaves the page
 * without a share link.
 */
public class ShareUrlTask extends AsyncTask<Void, Void, String> {

    public interface ShareUrlTaskListener {
        void onResponse(String url);
    }

    private final ShareUrlTaskListener listener;
    private final String session;

    public ShareUrlTask(ShareUrlTaskListener listener, String session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    protected String doInBackground(Void... params) {
        String portal = System.getProperty("xgame.portal.url", "http://web.game-portal.example");
        try {
            // A null session is sent as an empty value instead of failing in URLEncoder, and
            // encoding keeps characters such as & or = in the session from splitting the query.
            HttpURLConnection conn = (HttpURLConnection) new URL(portal + "/xgame/shareUrl?session="
                    + URLEncoder.encode(session == null ? "" : session, "UTF-8")).openConnection();
            // Connecting and each read are each limited to 10 seconds, so a silent portal cannot
            // hold the task forever.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                // The answer must be a JSON object; anything else throws, is caught below and
                // yields null.
                JsonObject answer = new JsonParser().parse(in).getAsJsonObject();
                // A missing code or url field throws inside the try, so it also ends as null
                // instead of reaching the listener.
                if (answer.get("code").getAsInt() == 200) {
                    return answer.get("url").getAsString();
                }
            } finally {
                // Runs whether or not the answer was used, after the reader has already been
                // closed.
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String url) {
        // Runs on the main thread, where a null stands for every failure above.
        if (url != null) {
            listener.onResponse(url);
        }
    }
}
