/*
 * Shows a bottom share panel for the screenshot path passed in the shareSpeedShot extra and sends
 * it to one of three share targets through ShareHelper. A touch inside the share rectangle, above
 * the panel, closes the screen. Once the screen has been paused, the next resume closes it, so
 * coming back from a share target ends the activity.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.sharelibrary.ShareHelper;
import com.duowan.mconline.core.config.AppConfig;

/**
 * 极速版分享
 */
public class SpeedShareActivity extends com.duowan.mcbox.mconline.ui.BaseActivity {

	private RelativeLayout shareRect;
	private LinearLayout mainLayout;
	private String speedShotPath;// 极速版分享截图
	private Animation enterAnimation = null;
	private ShareHelper shareHelper = null;
	/**
	 * Set in onPause and never cleared; onResume checks it.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏actionbar
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.activity_speed_share);

		shareHelper = new ShareHelper(this, AppConfig.getShareConfig());

		// 获取分享图
		speedShotPath = getIntent().getStringExtra("shareSpeedShot");
		initViews();
		startEnterAnimation();
	}

	private void initViews() {
		shareRect = (RelativeLayout)findViewById(R.id.share_activity_rect);
		mainLayout = (LinearLayout)findViewById(R.id.main_layout);

		((ImageButton)findViewById(R.id.qq_button)).setOnClickListener(this::onQqClick);
		((ImageButton)findViewById(R.id.weixin_friend_button)).setOnClickListener(this::onWeixinFriendClick);
		((ImageButton)findViewById(R.id.weixin_circle_button)).setOnClickListener(this::onWeixinCircleClick);
	}

	void onQqClick(View v) {
		shareHelper.shareToQq(speedShotPath);
	}

	void onWeixinFriendClick(View v) {
		// This call and the next one differ only in the integer passed to shareToWeixin.
		shareHelper.shareToWeixin(speedShotPath, 1);
	}

	void onWeixinCircleClick(View v) {
		shareHelper.shareToWeixin(speedShotPath, 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 如果点击范围不是分享区域,返回
		boolean resultFlag = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Bounds are compared with strict inequalities, so a touch exactly on an edge does
				// not close the screen. ACTION_DOWN is always reported as handled.
				int[] rect = getShareRectBounds();

				float x = event.getX();
				float y = event.getY();

				if (x > rect[0] && x < rect[2] && y > rect[1] && y < rect[3]) {
					finish();
				}
				break;
			default:
				resultFlag = super.onTouchEvent(event);
		}

		return resultFlag;
	}

	private int[] getShareRectBounds() {
		int left = shareRect.getLeft();
		int top = shareRect.getTop();
		int right = shareRect.getRight();
		// The bottom is raised by the panel's height: with a shareRect bottom of 1920 and a panel
		// 600 tall, only touches with y below 1320 can close the screen.
		int bottom = shareRect.getBottom() - mainLayout.getHeight();
		return new int[] { left, top, right, bottom };
	}

	private void startEnterAnimation() {
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		((LinearLayout)findViewById(R.id.main_layout)).startAnimation(enterAnimation);
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The first resume after onCreate sees false; any later resume calls finish before
		// super.onResume.
		if (paused) {
			finish();
		}
		super.onResume();
	}
}
