/*
 * Callback interface that receives entity data once loading has finished.
 */
package com.duowan.groundhog.mctools.archive;

import com.duowan.groundhog.mctools.archive.io.EntityDataConverter;

public interface EntityDataLoadListener {

	public void onEntitiesLoaded(EntityDataConverter.EntityData entityData);
	
}
