/*
 * Callback interface invoked, with no arguments, when level data finishes loading.
 */
package com.duowan.groundhog.mctools.archive;

public interface LevelDataLoadListener {

	public void onLevelDataLoad();
	
}
