// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves. A plain
// stand-in: a share is handed to the QQ app (package com.tencent.mobileqq) as an ordinary Android
// share (ACTION_SEND: title, summary and link, or the picture file of req_type 5), started for a
// result with request code 10103 (QQ) or 10104 (Qzone); onActivityResultData turns that result
// into onComplete (RESULT_OK) or onCancel. With no QQ app, the listener gets onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here and each call makes a new object; the real SDK reuses its
     * instance for the same app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    /**
     * The real SDK reads the QQ app's answer from the returned data and can call onError; here any
     * result other than RESULT_OK counts as a cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onComplete(data == null ? null : data.getExtras());
            } else {
                listener.onCancel();
            }
        }
        return true;
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtra("appId", appId);
        if (params.getInt("req_type") == 5) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(params.getString("imageLocalUrl", ""))));
        } else {
            String link = params.getString("targetUrl", "");
            String summary = params.getString("summary", "");
            intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                    .putExtra(Intent.EXTRA_TEXT, summary.length() == 0 || link.length() == 0 ? summary + link : summary + "\n" + link);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed", QQ_PACKAGE));
            }
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
