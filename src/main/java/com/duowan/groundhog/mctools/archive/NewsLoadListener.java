/*
 * Callback interface with one no-argument method that signals reading has finished.
 */
package com.duowan.groundhog.mctools.archive;

public interface  NewsLoadListener {
	/**
	 * 完成读取
	 */
	public void onfinishListener();
}
