/*
 * Finds Minecraft worlds on external storage and turns each folder holding a level.dat into a
 * WorldItem. load handles one given folder and takes the name from levelname.txt. getWorldItems
 * scans the minecraftWorlds folder, takes names from WorldUtil, and sorts the result with the most
 * recently modified folder first.
 */
package com.duowan.zaltalix.world;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.groundhog.mctools.util.WorldUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorldLoader {
    /**
     * The world in one folder, wherever it lies (its id from a "<id>.yydat" file, -1
     * without one; its name from its levelname.txt), or null when the folder holds no level.dat.
     */
    public static WorldItem load(File folder, Context context) {
        if (!new File(folder, "level.dat").exists()) {
            return null;
        }
        int id = -1;
        // If several .yydat files exist, the last one listed wins. A prefix like 42 in 42.yydat
        // gives id 42, and a prefix that isn't a number gives -1.
        for (File file : folder.listFiles()) {
            if (file.getName().endsWith(".yydat")) {
                try {
                    id = Integer.valueOf(file.getName().split("\\.")[0]);
                } catch (NumberFormatException e) {
                    id = -1;
                }
            }
        }
        String name = folder.getName();
        try {
            // The name is trimmed of surrounding whitespace.
            name = org.apache.commons.io.FileUtils.readFileToString(new File(folder, "levelname.txt"), "UTF-8").trim();
        } catch (java.io.IOException e) {
            // a world without a name file is shown by its folder name
        }
        return new WorldItem(folder, name, id);
    }


    public static List<WorldItem> getWorldItems(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
        List<WorldItem> list = new ArrayList<WorldItem>();
		// A missing storage folder is logged and gives an empty list.
		if (!folder.exists()) {
            Log.e("getWorldItems", "no storage folder");
        } else {

            File[] files = folder.listFiles();

            // listFiles returns null when a folder can't be read, so that case is treated as
            // empty.
            for (File file : files != null ? files : new File[0]) {
				if (file.isDirectory()) {
					File levelDatFile = new File(file, "level.dat");
					if (levelDatFile.exists()) {
						String worldId = WorldUtil.getWorldId(file) + "";
						File[] worldFiles = file.listFiles();
						int itemId = -1;
						for (File file2 : worldFiles != null ? worldFiles : new File[0]) {
							if (file2.getName().endsWith(".yydat")) {
								try {
									itemId = Integer.valueOf(file2.getName()
											.split("\\.")[0]);
								} catch (Exception e) {
									e.printStackTrace();
									itemId = -1;
								}
							}
						}
						WorldItem item = new WorldItem(file,
								WorldUtil.getWorldName(context, worldId), itemId);

						list.add(item);

					}
				}
			}
        }

        if (list.size() > 0) {
            // Sorts newest first because b is compared to a; folders modified at 200 and 100 come
            // out in that order.
            Collections.sort(list, new Comparator<WorldItem>() {
                @Override
                public int compare(WorldItem a, WorldItem b) {
                    final Long aTime = a.getFolder().lastModified();
                    final Long bTime = b.getFolder().lastModified();
                    return bTime.compareTo(aTime);
                }
                
            });
            
        }
        return list;
    }
}
