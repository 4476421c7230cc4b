/*
 * Stand-in for Umeng's hybrid (H5) analytics bridge, a source file that Umeng hands out for apps
 * to copy into their own package and that is not checked in here. The game portal's pages send
 * their analytics as links "umeng:{functionName, arguments}"; this forwards onEvent (event id and
 * optional label) and onPageStart to the app's analytics and ignores every other link.
 */
package duowan.com.xgamesdk;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

public class UMHybrid {

    private static UMHybrid instance;
    private final Context context;

    private UMHybrid(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMHybrid getInstance(Context context) {
        if (instance == null) {
            instance = new UMHybrid(context);
        }
        return instance;
    }

    public void execute(String url, WebView view) throws Exception {
        if (url == null || !url.startsWith("umeng:")) {
            return;
        }
        JsonObject call = new JsonParser().parse(url.substring("umeng:".length())).getAsJsonObject();
        String function = call.get("functionName").getAsString();
        JsonArray args = call.has("arguments") ? call.getAsJsonArray("arguments") : new JsonArray();
        if (function.equals("onEvent") && args.size() > 1) {
            MobclickAgent.onEvent(context, args.get(0).getAsString(), args.get(1).getAsString());
        } else if (function.equals("onEvent") && args.size() == 1) {
            MobclickAgent.onEvent(context, args.get(0).getAsString());
        } else if (function.equals("onPageStart") && args.size() == 1) {
            MobclickAgent.onPageStart(args.get(0).getAsString());
        }
    }
}
