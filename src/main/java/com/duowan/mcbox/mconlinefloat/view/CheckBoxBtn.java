/*
 * Makes a checkbox whose button image follows its enabled state: setButtonDrawables stores two
 * drawable resource ids, and each later setEnabled call applies the matching one, so the ids must
 * be set before the state is changed.
 */
package com.duowan.mcbox.mconlinefloat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * <p>load checkbox enable or disable image style </p>
 * <p>设置多状态checkbox</p>
 */
public class CheckBoxBtn extends CheckBox{
	/**
	 * Stays 0 until setButtonDrawables runs, and a 0 id leaves the button without an image.
	 */
	private int disabledDrawableRes = 0;
	private int enabledDrawableRes = 0;
	
	public CheckBoxBtn(Context context) {
		super(context);
	}
	
	public CheckBoxBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckBoxBtn(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(21)
	public CheckBoxBtn(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	/**
	 * Only stores the ids and returns this for chaining; nothing changes on screen until the next
	 * setEnabled.
	 */
	public CheckBoxBtn setButtonDrawables(int enabledRes, int disabledRes)
	{
		this.enabledDrawableRes = enabledRes;
		this.disabledDrawableRes = disabledRes;
		return this;
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(!enabled){
			setButtonDrawable(disabledDrawableRes);
		}else{
			setButtonDrawable(enabledDrawableRes);
		}
	}
}
