// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. A plain stand-in:
// a message is handed to the WeChat app (package com.tencent.mm) as an ordinary Android share
// (ACTION_SEND: the text and link, or the picture file, with the scene as an extra); sendReq
// answers false when no WeChat app takes it. WeChat's answer comes back as an Intent to the
// calling screen, which handleIntent reads (extra "wx_resp_errcode") and hands to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String EXTRA_ERR_CODE = "wx_resp_errcode";

    /**
     * Here appId and checkSignature are ignored and the API is built from the application context
     * alone, whereas the WeChat SDK keeps the app id and, when checkSignature is true, checks the
     * WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        /** Answers whether the WeChat app is installed. */
        @Override
        public boolean registerApp(String appId) {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendMessageToWX.Req) || ((SendMessageToWX.Req) req).message == null) {
                return false;
            }
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            WXMediaMessage msg = send.message;
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                    .putExtra("scene", send.scene).putExtra("transaction", req.transaction)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (msg.mediaObject instanceof WXImageObject) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(((WXImageObject) msg.mediaObject).imagePath)));
            } else {
                StringBuilder text = new StringBuilder();
                for (String part : new String[]{msg.description, msg.mediaObject instanceof WXWebpageObject
                        ? ((WXWebpageObject) msg.mediaObject).webpageUrl : null}) {
                    if (part != null && part.length() > 0) {
                        text.append(text.length() > 0 ? "\n" : "").append(part);
                    }
                }
                intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, msg.title)
                        .putExtra(Intent.EXTRA_TEXT, text.toString());
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.transaction = intent.getStringExtra("transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
