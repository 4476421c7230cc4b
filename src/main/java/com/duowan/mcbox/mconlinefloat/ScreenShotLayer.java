/*
 * Offers a screenshot button and two checkboxes whose listeners only store flags, which the button
 * reads at click time. A click asks NativeBridge for a screenshot, passing the GUI flag, and the
 * callback hands the result to ScreenShotHelper with either the float_logo bitmap or null.
 */
package com.duowan.mcbox.mconlinefloat;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.duowan.mcbox.mconlinefloat.core.ScreenShotHelper;
import com.duowan.mconline.core.jni.NativeBridge;

public class ScreenShotLayer extends LinearLayout {

	Context context = null;
	private View rootView = null;

	/**
	 * Start values hold until a checkbox changes, since the listeners fire only on a change and
	 * not for the layout's initial checked state.
	 */
	boolean guiEnabled = false;
	boolean useLogoBitmap = true;

	public ScreenShotLayer(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ScreenShotLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ScreenShotLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ScreenShotLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.screen_shot_layer, null);
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bindListeners();
	}

	private void bindListeners() {
		Button shotBtn = (Button) rootView.findViewById(R.id.screen_shot_btn);
		final CheckBox guiSwitcher = (CheckBox) rootView.findViewById(R.id.gui_switch);

		CheckBox floatSwither = (CheckBox) rootView.findViewById(R.id.float_switch);
		floatSwither.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Inverted: checking float_switch turns the logo off, so later clicks pass null to
				// handleScreenShot.
				useLogoBitmap = !isChecked;
			}
		});

		guiSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				guiEnabled = isChecked;
			}
		});

		shotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (useLogoBitmap) {
					// The bitmap is fetched at click time and captured by the callback lambda,
					// which uses it only when NativeBridge invokes the callback.
					Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.float_logo)).getBitmap();
					NativeBridge.takeScreenShot(guiEnabled, () -> ScreenShotHelper.handleScreenShot("screen_shot", true, bitmap, false));
				} else {
					NativeBridge.takeScreenShot(guiEnabled, () -> ScreenShotHelper.handleScreenShot("screen_shot", true, null, false));
				}

			}
		});
	}

	/**
	 * Only toggles visibility; the flags and listeners survive hide and show, so checkbox choices
	 * persist between showings.
	 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
