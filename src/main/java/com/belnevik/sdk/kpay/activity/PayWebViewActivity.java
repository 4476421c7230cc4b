package com.belnevik.sdk.kpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.task.OrderStatusPoller;

/**
 * 支付页面
 *
 */
public class PayWebViewActivity extends Activity {
	
	private FrameLayout webContainer;
	private WebView webView;
	private ProgressBar loadingBar;
	private String url;
	private String orderId;
	
	private Handler handler;
	private OrderStatusPoller retryTimer;
	private long retryMs;
	
	/**
	 * Cleared once an error has already been reported, so leaving afterwards does not also report
	 * pending.
	 */
	private boolean shouldNotifyOnBack = true;
	/**
	 * True until an external app is launched; kept across recreation via onSaveInstanceState.
	 */
	private boolean firstJump = true;
	
	/**
	 * Set on every onResume; used to ignore app-scheme redirects that arrive right after
	 * returning.
	 */
	private long lastResumeTime = 0l;

	/**
	 * 读取Intent参数
	 */
	private void readIntentExtras() {
		if (getIntent() != null) {
			url = getIntent().getStringExtra("URL");
			orderId = getIntent().getStringExtra("orderId");
			// Defaults to 10000 ms when the extra is missing.
			retryMs = getIntent().getLongExtra("retryMs", 10000l);
		}
		// Created here on the main thread and later given to OrderStatusPoller.
		handler = new Handler();
	}

	/**
	 * 初始化支付界面布局
	 */
	private void setupLayout() {
		LinearLayout webLayout = new LinearLayout(this);
		webLayout.setOrientation(LinearLayout.VERTICAL);
		webContainer = new FrameLayout(this);
		// Height 0 with weight 1 lets the container take all remaining vertical space.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0);
		layoutParams.weight = 1.0f;
		webContainer.setLayoutParams(layoutParams);
		webView = new WebView(this);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(-1, -1);
		webView.setLayoutParams(frameLayoutParams);
		// Added after the WebView, so the spinner is drawn centred on top of the page until
		// loading finishes.
		loadingBar = new ProgressBar(this);
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2);
		layoutParams2.gravity = Gravity.CENTER;
		loadingBar.setLayoutParams(layoutParams2);
		webContainer.addView(webView);
		webContainer.addView(loadingBar);
		webLayout.addView(webContainer);
		setContentView(webLayout);
		
		// 设置限制规则的WebViewClient
		webView.setWebViewClient(webViewClient);
		// Loads a blank page, then clears cache, form data and history, so the payment URL starts
		// from an empty state.
		webView.loadDataWithBaseURL(null,"","text/html", "utf-8",null);
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		String str = webView.getSettings().getUserAgentString();
		// Appends a marker to the existing user agent; a null agent becomes just the marker.
		String newUserAgent = (str == null ? "" : str) + " KPayWebBrowser";
		webView.getSettings().setUserAgentString(newUserAgent);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// 加载支付页面
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
	
	/**
	 * 自定义的Web视图客户端
	 */
	private PayWebViewClient webViewClient = new PayWebViewClient();
	
	/**
	 * 重定义WebViewClient，以便限制某些Url的打开
	 */
	class PayWebViewClient extends WebViewClient {
		
		/**
		 * Set by any resource load, so onPageFinished hides the spinner only after at least one
		 * resource has loaded.
		 */
		private boolean pageLoading = false;

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			pageLoading = true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (pageLoading) {
				pageLoading = false;
				loadingBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url,	Bitmap favicon) {
			Log.i("PayWebViewActivity", "onPageStarted:" + url);
			super.onPageStarted(webView, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL was handled here and must not be loaded.
			boolean result = true;
			// Once finishing, every navigation is swallowed.
			if (isFinishing()) {
				return result;
			}
			// App-scheme URLs are never loaded in the WebView; they go to an external app through
			// ACTION_VIEW.
			if (url.startsWith("weixin://") || url.startsWith("mqqapi://")) {
				long currentTimeMillis = System.currentTimeMillis();
				// 非首次跳转且距上次onResume不超过2秒时，忽略本次跳转
				if (!firstJump && currentTimeMillis - lastResumeTime <= 2000) {
					return result;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
					// Only set after a successful start, so a failed first launch keeps firstJump
					// true.
					firstJump = false;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PayWebViewActivity.this, "打开第三方客户端失败", Toast.LENGTH_LONG).show();
					// 打开第三方客户端失败，直接返回支付结果
					PayResultListener payCallback = KpaySdk.getInstance().getPayResultListener();
					if (payCallback != null) {
						payCallback.onError(orderId, -10004, "打开第三方客户端失败");
						// The error is already reported, so a later back press must not add a
						// pending result. The screen closes only when a listener exists.
						shouldNotifyOnBack = false;
						finish();
					}
				}
			} else if (url.startsWith("kpay://pay/success")) {
				// The poller is created once and reused on repeated success links; onDestroy stops
				// it.
				if (retryTimer == null) {
					retryTimer = new OrderStatusPoller(PayWebViewActivity.this, handler, orderId, 5000L, 1000L);
				}
				retryTimer.start();
			} else {
				// Other URLs use the default handling, which lets the WebView load them itself.
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		try {
			// Leaves the screen first; pending is then reported unless an error was already sent.
			super.onBackPressed();
			PayResultListener payCallback = KpaySdk.getInstance().getPayResultListener();
			if (shouldNotifyOnBack && payCallback != null) {
				payCallback.onPending(orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores firstJump, so a recreated activity does not treat the next redirect as the
		// first.
		if (savedInstanceState != null) {
			firstJump = savedInstanceState.getBoolean("firstJump", true);
		}
		// 读取传入的参数信息
		readIntentExtras();
		// 设置页面结构
		setupLayout();
	}

	@Override
	public void onDestroy() {
		// Stops polling so no status checks outlive the activity.
		if (retryTimer != null) {
			retryTimer.stop();
			retryTimer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastResumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves firstJump so the 2-second redirect guard survives recreation.
		outState.putBoolean("firstJump", firstJump);
		super.onSaveInstanceState(outState);
	}
	
}
