/*
 * Shows a dialog-style screen of share targets. It sends the ShareEntity from the launching intent
 * to Weibo, WeChat chat or Timeline, QQ or Qzone, or copies its link to the clipboard. onCreate
 * sets up the WeChat API, reads the entity and fixes shareBitmapPath, and then onClick routes each
 * button to its platform. When reqType is 5, every target shares the local image at
 * shareBitmapPath; otherwise a web-page card is built from the entity. Results come back through
 * qqShareListener, onResp, onResponse and onActivityResult; qqShareListener and onResp end by
 * finishing the activity, directly or through myHandler.
 */
package duowan.com.xgamesdk.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.a.a.c_2;
import com.sina.weibo.sdk.a.a.d_2;
import com.sina.weibo.sdk.a.a.e_2;
import com.sina.weibo.sdk.a.a.f_2;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.a.g_2;
import com.sina.weibo.sdk.a.h;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import duowan.com.xgamesdk.R;
import duowan.com.xgamesdk.entity.ShareEntity;
import duowan.com.xgamesdk.util.BitmapUtils;
import duowan.com.xgamesdk.util.Constants;
import duowan.com.xgamesdk.util.DataReport;
import duowan.com.xgamesdk.util.StringUtils;
import duowan.com.xgamesdk.util.ToastUtils;
import duowan.com.xgamesdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class ShareDialogActivity extends Activity implements View.OnClickListener,
		d_2.a_2, IWXAPIEventHandler {
	private Context mContext;
	private TextView qqShare;
	private TextView sinaShare;
	private TextView wechatShare;
	private TextView wxcircleShare;
	private TextView copyLink;
	private ShareEntity mEntity;
	private TextView qqzoneShare;
	private e_2 mWeiboShareAPI;
	/**
	 * Selects the share mode: 5 shares the image file at shareBitmapPath, and any other value
	 * shares a web page built from mEntity; starts at 1.
	 */
	private int reqType = 1;
	private String shareBitmapPath;
	private IWXAPI wxApi;
	boolean registWB = false;
	/**
	 * Result of registerApp in onCreate; stays false when no WeChat app id is configured.
	 */
	boolean registWX = false;
	/**
	 * Created lazily on the first QQ or Qzone click and then reused by both.
	 */
	private Tencent mTencent;

	/**
	 * Shared by shareToQQ, shareToQzone and onActivityResult. Every outcome posts message 500 to
	 * myHandler with a 1 ms delay, which finishes the activity, so the screen closes after cancel,
	 * success or error alike.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			myHandler.sendEmptyMessageDelayed(500, 1);
		}

		@Override
		public void onComplete(Object response) {
			ToastUtils.showToast(mContext,
					mContext.getResources().getString(R.string.xgame_share_success));
			myHandler.sendEmptyMessageDelayed(500, 1);
		}

		@Override
		public void onError(UiError e) {
			ToastUtils.showToast(mContext,
					mContext.getResources().getString(R.string.xgame_share_failed));
			myHandler.sendEmptyMessageDelayed(500, 1);
		}
	};

	/**
	 * Decodes shareBitmapPath in image mode or the entity's image path otherwise. It falls back to
	 * the bundled xgame_ drawable when the file is missing or decoding returns null.
	 */
	private b_2 getImageObj() {
		b_2 imageObject = new b_2();

		Bitmap bitmap = null;

		if (reqType == 5) {
			if (new File(shareBitmapPath).exists()) {
				bitmap = BitmapFactory.decodeFile(shareBitmapPath);
			}
		} else {
			if (new File(mEntity.getImgUrl()).exists()) {
				bitmap = BitmapFactory.decodeFile(mEntity.getImgUrl());
			}
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.xgame_);
		}
		imageObject.b(bitmap);
		return imageObject;
	}

	/**
	 * Binds the six share buttons and sends all their clicks to onClick, which tells them apart by
	 * view id.
	 */
	private void initView() {
		qqShare = (TextView) findViewById(R.id.share_qq);
		sinaShare = (TextView) findViewById(R.id.share_sina);
		qqzoneShare = (TextView) findViewById(R.id.share_qqzone);
		wechatShare = (TextView) findViewById(R.id.share_wechat);
		wxcircleShare = (TextView) findViewById(R.id.share_wxcircle);
		copyLink = (TextView) findViewById(R.id.share_copy_link);
		sinaShare.setOnClickListener(this);
		qqShare.setOnClickListener(this);
		qqzoneShare.setOnClickListener(this);
		wechatShare.setOnClickListener(this);
		wxcircleShare.setOnClickListener(this);
		copyLink.setOnClickListener(this);
	}

	/**
	 * Runs on a new thread because the web-page branch may download the thumbnail over the network
	 * and the image branch may sleep while waiting for the file. type is the WeChat scene, chat or
	 * Timeline, copied straight into req.scene.
	 */
	private void shareWX(final int type) {
		new Thread() {
			public void run() {
				// Image mode: WeChat is given the file path itself, and the decoded bitmap is used
				// only for the thumbnail.
				if (reqType == 5) {
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(shareBitmapPath);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					// set thumb
					Bitmap image = null;
					if (new File(shareBitmapPath).exists()) {
						image = BitmapFactory.decodeFile(shareBitmapPath);
						// the file may still be being written; retry decoding a few times
						int tryTimes = 0;
						// Up to 9 retries 200 ms apart, so at most about 1.8 s of extra waiting
						// before giving up with a null image.
						while (tryTimes < 9) {
							if (image == null) {
								tryTimes++;
								try {
									sleep(2 * 100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								image = BitmapFactory.decodeFile(shareBitmapPath);
							} else {
								break;
							}
						}
					}
					// Without a decodable image, nothing is sent in image mode.
					if (image != null) {
						// Width is fixed at 150 and height keeps the aspect ratio: a 600x400 image
						// gives 150 x (150.0*400/600) = 100.
						int THUMB_SIZE = 150;
						Bitmap bigBitmap = ThumbnailUtils.extractThumbnail(
								image, THUMB_SIZE, (int) (THUMB_SIZE / 1.0
										* image.getHeight() / image.getWidth()));
						image.recycle();
						if (bigBitmap != null) {
							msg.thumbData = bmpToByteArray(bigBitmap, false);
							// This is integer division in KB. 33,000 bytes gives 32 and passes,
							// while 33,792 bytes is the smallest size sent to
							// BitmapUtils.compressImage with a 32 limit. A null result from it
							// drops the thumbnail.
							if (msg.thumbData.length / 1024 > 32) {
								Bitmap bitmap = BitmapUtils.compressImage(
										bigBitmap, 32);
								if (bitmap != null) {
									msg.thumbData = bmpToByteArray(bitmap, true);
								} else {
									msg.thumbData = null;
								}
							} else {
								// The thumbnail bytes are already copied out, so bigBitmap can be
								// recycled. The finish message goes to the main thread while this
								// thread still goes on to send the request.
								if (bigBitmap != null && !bigBitmap.isRecycled()) {
									bigBitmap.recycle();
								}
								myHandler.sendEmptyMessageDelayed(500, 1);
							}
						} else {
							msg.thumbData = null;
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// A time-stamped transaction id tagged img; the web-page branch uses a
						// webpage prefix instead.
						req.transaction = "img" + System.currentTimeMillis();

						req.message = msg;
						req.scene = type;
						if(wxApi!=null){
							wxApi.sendReq(req);
						}
					}
				} else {
					// Web-page mode: the card links to the entity's tagUrl and carries its title
					// and content.
					WXWebpageObject webpage = new WXWebpageObject();

					webpage.webpageUrl = mEntity.getTagUrl();
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = mEntity.getTitle();
					msg.description = mEntity.getContent();
					Bitmap thumb = null;
					try {
						if (!StringUtils.isNull(mEntity.getImgUrl())) {
							// An http prefix means a remote image fetched over the network on this
							// thread; anything else is decoded as a local file path.
							if (mEntity.getImgUrl().startsWith("http")) {
								thumb = BitmapFactory.decodeStream(new URL(
										mEntity.getImgUrl()).openStream());
							} else {
								thumb = BitmapFactory.decodeFile(mEntity.getImgUrl());
							}
						}
					} catch (IOException e) {
						// A failed download leaves thumb null, and the page is still sent without
						// a thumbnail.
						e.printStackTrace();
					}
					if (thumb != null) {
						// Same 150-wide thumbnail and 32 KB limit as the image branch.
						int THUMB_SIZE = 150;
						Bitmap bigBitmap = ThumbnailUtils.extractThumbnail(
								thumb, THUMB_SIZE,
								(int) (THUMB_SIZE / 1.0 * thumb.getHeight() / thumb
										.getWidth()));
						if (bigBitmap != null) {
							msg.thumbData = bmpToByteArray(bigBitmap, false);
							if (msg.thumbData.length / 1024 > 32) {
								Bitmap bitmap = BitmapUtils.compressImage(
										bigBitmap, 32);
								if (bitmap != null) {
									msg.thumbData = bmpToByteArray(bitmap, true);
								} else {
									msg.thumbData = null;
								}
							} else {
								if (bigBitmap != null && !bigBitmap.isRecycled()) {
									bigBitmap.recycle();
								}
								myHandler.sendEmptyMessageDelayed(500, 1);
							}
						} else {
							msg.thumbData = null;
						}
					}

					// Unlike image mode, the request is sent even when no thumbnail could be made.
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = "webpage" + System.currentTimeMillis();
					req.message = msg;
					req.scene = type;
					if(wxApi!=null){
						wxApi.sendReq(req);
					}
				}
			}
		}.start();
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns the bytes. With needRecycle true, the
	 * bitmap is recycled after encoding, so callers must not use it again.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these two request codes are forwarded to the QQ SDK, which reports the outcome
		// through qqShareListener; any other result is ignored.
		if (requestCode == 10103
				|| requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqShareListener);
		}
	}

	@Override
	public void onClick(View v) {
		// In image mode, if the file is not there yet, waits 2 s once on the UI thread. The click
		// is then handled whether or not the file has appeared.
		if (reqType == 5 && !new File(shareBitmapPath).exists()) {
			try {
				Thread.sleep(2000);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		int id = v.getId();
		if (id == R.id.share_copy_link) {
			// ClipboardManager with ClipData needs API 11, so on older devices the copy-link click
			// does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) mContext
						.getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData
						.newPlainText("xgame", mEntity.getTagUrl());
				clipboard.setPrimaryClip(clip);
				ToastUtils.showToast(mContext,
						getResources().getString(R.string.xgame_copy_success));
				DataReport.onEvent(mContext, "xgame_copy_link",
						"复制链接");
			}

		} else if (id == R.id.share_sina) {
			// Weibo and WeChat chat first check that the client package is installed, and show a
			// download hint otherwise.
			if (Util.isAppInstalled(mContext, "com.sina.weibo")) {
				shareSina(mWeiboShareAPI, mEntity.getTitle(),
						mEntity.getContent(), mEntity.getTagUrl());
				DataReport.onEvent(mContext, "xgame_weibo_share",
						"微博分享");
			} else {
				ToastUtils.showToast(mContext, mContext.getResources()
						.getString(R.string.xgame_please_download_weibo_client));
			}

		} else if (id == R.id.share_wechat) {
			if (Util.isAppInstalled(mContext, "com.tencent.mm")) {
				shareWX(SendMessageToWX.Req.WXSceneSession);
				DataReport.onEvent(mContext, "xgame_weixin_share",
						"微信分享");
			} else {
				ToastUtils.showToast(mContext, mContext.getResources()
						.getString(R.string.xgame_please_download_weixin_client));
			}
		} else if (id == R.id.share_wxcircle) {
			// Timeline sharing skips the installed-client check used for chat.
			shareWX(SendMessageToWX.Req.WXSceneTimeline);
			DataReport.onEvent(mContext, "xgame_circle_share",
					"朋友圈分享");
		} else if (id == R.id.share_qq) {// QQ
			// The QQ instance is created only when an app id is configured; if the id is null, the
			// QQ and Qzone buttons do nothing.
			if (mTencent == null && Constants.QQ_APP_ID != null) {
				mTencent = Tencent
						.createInstance(Constants.QQ_APP_ID, getApplicationContext());
			}
			if (mTencent != null) {
				Bundle params = new Bundle();

				if (reqType == 5) {// 分享图片
					params.putInt("req_type", reqType);
					params.putString("imageLocalUrl", shareBitmapPath);
				} else {
					// For a web-page QQ share, the image key is chosen by prefix: an http address
					// goes under imageUrl, and anything else under imageLocalUrl.
					String imageUrl = "imageLocalUrl";
					if (mEntity.getImgUrl().startsWith("http")) {
						imageUrl = "imageUrl";
					}
					params.putString(imageUrl, mEntity.getImgUrl());
					params.putString("title", mEntity.getTitle());
					params.putString("summary", mEntity.getContent());
					params.putString("targetUrl", mEntity.getTagUrl());
				}
				mTencent.shareToQQ(this, params, qqShareListener);
				DataReport.onEvent(mContext, "xgame_qq_share",
						"QQ分享");
			}
		} else if (id == R.id.share_qqzone) {

			if (mTencent == null && Constants.QQ_APP_ID != null) {
				mTencent = Tencent
						.createInstance(Constants.QQ_APP_ID, getApplicationContext());
			}
			if (mTencent != null) {
				Bundle params = new Bundle();
				if (reqType == 5) {// 分享图片
					params.putInt("req_type", reqType);
					params.putString("imageLocalUrl", shareBitmapPath);
				} else {
					// Qzone takes image locations as a list; an empty list is sent when
					// StringUtils.isNull rejects the entity's image.
					params.putInt("req_type", 1);
					params.putString("title", mEntity.getTitle());
					params.putString("summary", mEntity.getContent());
					params.putString("targetUrl", mEntity.getTagUrl());
					ArrayList<String> imageList = new ArrayList<String>();
					if (!StringUtils.isNull(mEntity.getImgUrl())) {
						imageList.add(mEntity.getImgUrl());
					}
					params.putStringArrayList("imageUrl", imageList);
				}
				mTencent.shareToQzone(this, params, qqShareListener);
				DataReport.onEvent(mContext, "xgame_qzone_share",
						"QQ空间分享");
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xgame_share_dialog);
		mContext = this;
		// The WeChat API must be created and registered before handleIntent below. With no app id,
		// wxApi stays null and every WeChat call is skipped.
		if (Constants.WX_APP_ID != null) {
			wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID,
					false);
			registWX = wxApi.registerApp(Constants.WX_APP_ID);
		}
		initView();
		// Null when the launching intent has no such extra.
		mEntity = (ShareEntity) getIntent().getSerializableExtra("intent_param_shareentity_key");

		File file = new File(Environment.getExternalStorageDirectory(),
				"xgame");
		// Fixed image location for image mode: share.jpg in an xgame folder on external storage.
		shareBitmapPath = new File(file, "share.jpg").getAbsolutePath();
		// Lets WeChat deliver a callback carried by the launching intent to onReq or onResp.
		if (wxApi != null) {
			wxApi.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes a redelivered intent to the Weibo and WeChat handlers, then stores it so later
		// getIntent calls return it.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.a(intent, this);
		}
		if (wxApi != null) {
			wxApi.handleIntent(intent, this);
		}
		setIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		// Any incoming WeChat request simply closes the screen.
		switch (req.getType()) {
		default:
			finish();
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes other than OK, cancel and auth-denied keep the generic xgame_send_return text; the
		// screen closes in every case.
		int result = R.string.xgame_send_return;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.xgame_send_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.xgame_send_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.xgame_send_deny;
			break;
		}
		ToastUtils.showToast(this, getString(result));
		finish();
	}

	@Override
	public	void onResponse(c_2 baseResponse) {
		// Switches on the response's b value: 0 shows success, 1 canceled, 2 failed, and anything
		// else shows nothing. Unlike onResp, the activity stays open here.
		switch (baseResponse.b) {
		case 0:
			ToastUtils.showToast(this, getResources().getString(R.string.xgame_share_success));
			break;
		case 1:
			ToastUtils.showToast(this, getResources().getString(R.string.xgame_share_canceled));
			break;
		case 2:
			ToastUtils.showToast(this, getResources().getString(R.string.xgame_share_failed));
			break;
		default:
			break;
		}
	}

	/**
	 * Returns after a hint toast when the API object is null or its a() check fails. Otherwise it
	 * fills a media object with the bundled xgame_ image, the url, title, content and a random
	 * UUID, and adds a text object holding the title. It then sends the message in a request
	 * stamped with the current time in milliseconds.
	 */
	public void shareSina( e_2 mWeiboShareAPI,
			String title, String content, String url) {

		if (mWeiboShareAPI == null || !mWeiboShareAPI.a()) {
			ToastUtils.showToast(mContext, getResources().getString(
					R.string.xgame_weibo_client_not_support_api_hint));
			return;
		}
		g_2 mMediaObject = new g_2();
		mMediaObject.a(BitmapFactory.decodeResource(getResources(),
				R.drawable.xgame_));
		mMediaObject.d = title;
		mMediaObject.a = url;
		mMediaObject.e = content;
		mMediaObject.c = UUID.randomUUID().toString();
		mMediaObject.g = title;

		com.sina.weibo.sdk.a.d_2 textObject = new com.sina.weibo.sdk.a.d_2();
		textObject.g = title;

		h weiboMessage = new h();
		weiboMessage.c = mMediaObject;
		weiboMessage.a = textObject;//文字

		f_2 request = new f_2();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;
		mWeiboShareAPI.a(this, request);

	}
	/**
	 * Every message finishes the activity whatever its what value. Senders post 500 with a 1 ms
	 * delay, which also lets shareWX's worker thread close the screen on the main thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}
	};

}
