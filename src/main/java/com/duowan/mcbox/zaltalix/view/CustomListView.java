/*
 * A ListView that measures itself at the full height of all its items rather than a bounded
 * height; the width spec passes through unchanged.
 */
package com.duowan.mcbox.zaltalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView {
	
	public CustomListView(Context context) {
		super(context);
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Measure with a practically unbounded height so all rows are laid out
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// The shift by 2 keeps the size within the 30 bits a MeasureSpec leaves below its mode
		// bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
